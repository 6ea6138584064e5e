/*
 * Tests FaceSwapper on bitmaps drawn for real under Robolectric's native graphics. It covers
 * picking the face nearest a point, the bounding rectangle of a face's landmark points, the
 * strengths set per region, and a swap that changes only the target face area. Faces are built
 * from a rectangle, with landmark points from FaceDetectApi.facePoints.
 */
package com.syronix.android.faceswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.syronix.android.FaceDetectApi;
import com.syronix.android.util.FaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CombineFaceSwapperTest {

    static FaceInfo face(int l, int t, int r, int b) {
        FaceInfo info = new FaceInfo();
        info.faceRect = new Rect(l, t, r, b);
        info.points = FaceDetectApi.facePoints(info.faceRect);
        return info;
    }

    @Test
    public void closestFaceAndBoundingRect() {
        FaceSwapper swapper = new FaceSwapper();
        FaceInfo[] faces = {face(0, 0, 20, 20), face(60, 60, 100, 100)};
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The point is given as fractions of the 100x100 bitmap: 0.8 is (80, 80), inside the
        // second face (60..100) and far from the first (0..20).
        assertSame(faces[1], swapper.findClosestFace(faces, bitmap, 0.8f, 0.8f));
        // A face exactly at the point (distance 0) wins.
        assertEquals(0, swapper.findClosestFaceIndex(faces, 100, 100, new float[]{0.1f, 0.1f}));
        // With no point the first face, index 0, is returned.
        assertEquals(0, swapper.findClosestFaceIndex(faces, 100, 100, null));

        Rect rect = swapper.boundingRect(faces[1].points);
        assertEquals(60, rect.left);
        assertEquals(100, rect.right);
        // The top is checked against the smaller of points[1] and points[39] rather than the face
        // rectangle's top.
        assertEquals(rect.top, (int) Math.min(faces[1].points[1], faces[1].points[39]));
    }

    @Test
    public void regionStrengths() {
        FaceSwapper swapper = new FaceSwapper();
        // Region 3 with level 2 sets the mouth strength to 2 x mouthFactor and leaves region at 0;
        // region 0 with level 3 gives 1 x mouthFactor and a zoom base of 0.75 + 3 x zoomFactor.
        swapper.setRegionStrength(3, 2);
        assertEquals(2 * FaceSwapper.mouthFactor, swapper.mouthStrength, 1e-6);
        assertEquals(0, swapper.region);
        swapper.setRegionStrength(0, 3);
        assertEquals(1 * FaceSwapper.mouthFactor, swapper.mouthStrength, 1e-6);
        assertEquals(0.75f + 3 * FaceSwapper.zoomFactor, swapper.zoomBase, 1e-6);
        swapper.reset();
        assertEquals(false, swapper.hasAdjustments());
    }

    @Test
    public void swapChangesTheTargetFaceRegionOnly() {
        Bitmap source = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap target = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
        target.eraseColor(Color.BLUE);
        FaceInfo sourceFace = face(100, 100, 300, 300);
        float[] targetPoints = FaceDetectApi.facePoints(new Rect(100, 150, 300, 350));

        FaceSwapper swapper = new FaceSwapper();
        // The swapper is initialised, then given the red source face at 100..300, to swap into the
        // blue target's face at (100, 150)..(300, 350).
        swapper.init();
        swapper.setFaceInfo(sourceFace, source);
        Bitmap[] result = new Bitmap[1];
        SwapCallback callback = new SwapCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                result[0] = bitmap;
            }
        };
        swapper.swapFaces(target, source, targetPoints, swapper.smoothness, callback);
        assertNotNull(result[0]);
        // (200, 250) is the target face's centre and changes; (5, 5) lies outside it and stays
        // blue.
        assertNotEquals(Color.BLUE, result[0].getPixel(200, 250));
        assertEquals(Color.BLUE, result[0].getPixel(5, 5));

        // Align mode with an immutable (decoded) target draws on a copy.
        Bitmap decoded = target.copy(Bitmap.Config.ARGB_8888, false);
        swapper.setMode(FaceSwapper.MODE_ALIGN);
        result[0] = null;
        swapper.swapFaces(decoded, source, targetPoints, swapper.smoothness, callback);
        assertNotEquals(Color.BLUE, result[0].getPixel(200, 250));
        assertEquals(Color.BLUE, result[0].getPixel(5, 5));
        // The decoded bitmap passed in keeps its blue at the face centre.
        assertEquals(Color.BLUE, decoded.getPixel(200, 250));
    }
}
