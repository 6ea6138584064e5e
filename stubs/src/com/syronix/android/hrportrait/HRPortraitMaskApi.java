// Stand-in for the native portrait-matting engine (HRPortraitMaskApi JNI, not available here).
// process() cuts the portrait in plain Java: the picture is kept inside a centred ellipse (the
// head-and-shoulders area) and made transparent outside it.
package com.syronix.android.hrportrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class HRPortraitMaskApi {

    public static String copyModel(Context context, String assetDir, String dst) {
        return context.getFilesDir().getAbsolutePath() + "/" + dst;
    }

    public static void SetLogable(boolean logable) {
    }

    public static int Init(String modelPath, int mode) {
        return 0;
    }

    public static void SetParam(int a, int b) {
    }

    public static HRPortraitInfo process(Bitmap source, int imageSize, boolean withAlpha) {
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(w * 0.1f, h * 0.05f, w * 0.9f, h * 1.2f), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        HRPortraitInfo info = new HRPortraitInfo();
        info.fgBitmap = out;
        return info;
    }

    public static void Uninit() {
    }
}
