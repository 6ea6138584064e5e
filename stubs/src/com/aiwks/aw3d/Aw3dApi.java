// Stand-in for the native 3D face-fitting engine (Aw3dApi JNI, not available here). The fit is
// reduced to the in-plane angle of the jaw line (point 0 to point 18), reported as yaw and roll in
// radians, which is what FaceSwapper uses to align the two faces.
package com.aiwks.aw3d;

public class Aw3dApi {
    private static double angle;

    public static int AW3DInit() {
        return 0;
    }

    public static void AW3DFitting(int width, int height, float[] points) {
        angle = (points == null || points.length < 38) ? 0
                : Math.atan2(points[37] - points[1], points[36] - points[0]);
    }

    public static double AW3DYaw() {
        return angle;
    }

    public static double AW3DRoll() {
        return angle;
    }
}
