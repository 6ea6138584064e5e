package com.evvinix.scamera.awsoften;

import android.content.Context;
import android.opengl.Matrix;

import com.syronix.android.AwSoftenBeautyApi;
import com.syronix.android.util.FaceInfo;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * One beauty engine instance and the state it draws with: the face found in the last preview
 * frame, the levels (index 0..3 go to the engine, 4 is the "all" level) and the quad buffers.
 * The renderer reads it on the GL thread and the activity writes the face on its worker thread.
 */
public class SoftenBeautyFrame {
    public static final float[] DEFAULT_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(DEFAULT_MATRIX, 0);
    }

    /** Engine handle; below 0 when the engine could not be created or is released. */
    public int handle;
    public boolean faceEnabled = true;
    public FaceInfo faceInfo;
    public boolean hasFace;
    /** Face points (x, y pairs) in preview coordinates. */
    public float[] facePoints = new float[512];
    public int rotation;
    public float[] beautyLevels = new float[5];
    public float[] faceLevels = new float[4];
    public FloatBuffer vertexBuffer = GPUImageFilter.floatBuffer(GPUImageFilter.CUBE);
    public FloatBuffer textureBuffer = GPUImageFilter.floatBuffer(GPUImageFilter.TEXTURE);
    /** Pixel buffers of the engine's CPU path. */
    public ByteBuffer srcBuffer = ByteBuffer.allocateDirect(0);
    public ByteBuffer dstBuffer = ByteBuffer.allocateDirect(0);

    public SoftenBeautyFrame(Context context) {
        handle = AwSoftenBeautyApi.create();
    }

    public void setBeautyLevel(int index, float value) {
        if (index >= 0 && index < beautyLevels.length) {
            beautyLevels[index] = value;
        }
    }
}
