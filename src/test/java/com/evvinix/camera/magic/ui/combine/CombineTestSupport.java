package com.evvinix.camera.magic.ui.combine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evvinix.camera.magic.MyApp;

import java.io.File;
import java.io.FileOutputStream;

/** Photos for the combine tests. */
final class CombineTestSupport {
    /** A 300x400 photo; with contrast the detector stand-in finds a face, a flat one has none. */
    static String photo(String name, boolean contrast) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(contrast ? Color.rgb(210, 170, 140) : Color.GRAY);
        if (contrast) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(30, 30, 30));
            new Canvas(bitmap).drawRect(0, 0, 150, 200, paint);
        }
        File file = new File(MyApp.instance.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
