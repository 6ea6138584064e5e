package com.evvinix.camera.magic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiServer;

/**
 * The start command (README): Robolectric as the host launches the manifest's launcher activity,
 * starts each activity that the app asks for, then prints the texts on screen and saves a PNG of
 * it to target/screen.png. -DfirstUse=false starts as after an earlier consent. The app's server
 * setting points at the replacement API server (stubs/server), started in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer.forApp();
        if ("false".equals(System.getProperty("firstUse"))) {
            MyApp.instance.sharedPreferences.edit().putBoolean("firstUse", false).commit();
        }
        Intent launch = MyApp.instance.getPackageManager().getLaunchIntentForPackage(MyApp.instance.getPackageName());
        Activity top = null;
        Intent next = launch;
        for (int hops = 0; next != null && hops < 10; hops++, next = shadowOf(MyApp.instance).getNextStartedActivity()) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            top = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 40; i++) { // answers of the replacement server arrive on the main looper
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = top.getWindow().getDecorView();
        System.out.println("Screen: " + top.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
