/*
 * Decodes image files into bitmaps, either at full size or subsampled by powers of two, and keeps
 * the longest side of the last subsampled result in imageSize.
 */
package com.evvinix.common.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class ImgUtils {
    /**
     * Longest side of the last bitmap decodeBitmap returned.
     */
    public static int imageSize;
    public static final int MAX_SIZE = 1280;

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    /**
     * Decodes ARGB_8888, subsampled by powers of two while the longest side exceeds MAX_SIZE.
     */
    public static Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass fills outWidth and outHeight without allocating pixels; after a decode
        // error both are -1, so the loop below keeps sample at 1.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // A 4000x3000 image gets sample 4: 4000 and 2000 exceed 1280 but 1000 does not, giving
        // about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        // New options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        imageSize = bitmap == null ? 0 : Math.max(bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
