/*
 * Turns a tap on a camera preview into a focus or metering rectangle in the camera's coordinate
 * space. calculateTapArea builds a camera-to-view mapping, inverts it, and maps a square around
 * the tap that is clamped inside the view. The class also has a helper that swaps rows in a pixel
 * buffer and a comparator that orders preview sizes.
 */
package com.evvinix.common.lib.utils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.ex.camera2.portability.Size;

import java.nio.ByteBuffer;
import java.util.Comparator;

public class CameraUtil {

    public static CameraSizeComparator sizeComparator = new CameraSizeComparator();

    /**
     * The forward matrix rotates camera coordinates by 90 degrees and scales the -1000..1000 range
     * to view pixels; its inverse maps the view square back. Example: width 1080, height 1920,
     * focusAreaSize 1 gives areaSize 1920/8 = 240, and a tap at (10, 10) clamps to left = top = 0.
     * The result is written into the caller's rect.
     */
    public static void calculateTapArea(float focusAreaSize, int x, int y, int width, int height, Rect rect) {
        Matrix matrix = new Matrix();
        matrix.setScale(1, 1);
        matrix.postRotate(90);
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
        Matrix matrixInverse = new Matrix();
        matrix.invert(matrixInverse);
        int areaSize = (int) (Math.max(width, height) / 8 * focusAreaSize);
        int left = clamp(x - areaSize / 2, 0, width - areaSize);
        int top = clamp(y - areaSize / 2, 0, height - areaSize);
        RectF rectInput = new RectF(left, top, left + areaSize, top + areaSize);
        matrixInverse.mapRect(rectInput);
        rect.left = Math.round(rectInput.left);
        rect.top = Math.round(rectInput.top);
        rect.right = Math.round(rectInput.right);
        rect.bottom = Math.round(rectInput.bottom);
    }

    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

        /**
         * Treats each row as width*4 bytes and loops height/2 times, reading one row from the
         * front and copying bytes between the front and the back through the backing array. The
         * rewind at the end makes the buffer read from the start again.
         */
        public static void flipBuffer(ByteBuffer buffer, int width, int height){

            int dataSize = width * 4;
            byte[] data = new byte[dataSize];
            for (int i = 0; i < height / 2; i++){
                buffer.get(data);
                System.arraycopy(buffer.array(), buffer.limit() - buffer.position(), buffer.array(), buffer.position() - dataSize, dataSize);
                System.arraycopy(data, 0, buffer.array(), buffer.limit() - buffer.position(), dataSize);
            }
            buffer.rewind();

        }

    /**
     * Orders sizes by point.x in descending order, so 1920 sorts before 1280; sizes with equal x
     * compare as 0 whatever their other dimension.
     */
    public static class CameraSizeComparator implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            if (lhs.point.x == rhs.point.x) {
                return 0;
            } else if (lhs.point.x > rhs.point.x) {
                return -1;
            }
            return 1;
        }

    }
}
