/*
 * Writes bitmaps to app-specific storage and copies image files into the MediaStore images
 * collection; the file saveBitmap returns gives the path that saveImageToGallery and its alias
 * saveToGallery take. Write errors are logged, not thrown, so a caller sees only a null file or no
 * copy.
 */
package com.evvinix.common.lib.utils;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Writes the bitmap as JPEG to the app's pictures folder; the name ends in ".jpg", which
     * BaseActivity.share needs to share it as an image. Null when writing fails.
     */
    public static File saveBitmap(Bitmap bitmap) {
        // The external app folder is null when shared storage is unavailable, and the internal
        // files folder is used then.
        File dir = CommonUtils.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = CommonUtils.getApplication().getFilesDir();
        }
        dir.mkdirs();
        // Names come from the current millisecond, so two saves in the same millisecond write to
        // one file.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e("ImageUtils", "save failed", e);
            return null;
        }
        return file;
    }

    /**
     * Copies an image file into the shared Pictures collection.
     */
    public static void saveImageToGallery(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
        // The MIME type is always image/jpeg, which matches saveBitmap's output.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = CommonUtils.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A failed insert returns without copying or logging.
        if (uri == null) {
            return;
        }
        try (InputStream in = new FileInputStream(path);
             OutputStream out = CommonUtils.getApplication().getContentResolver().openOutputStream(uri)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            Log.e("ImageUtils", "save to gallery failed", e);
        }
    }

    /**
     * Same as saveImageToGallery.
     */
    public static void saveToGallery(String path) {
        saveImageToGallery(path);
    }
}
