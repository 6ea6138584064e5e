package com.obmevel.android.p1.ad.common;

import android.app.Activity;
import android.widget.Toast;

import com.obmevel.android.p1.common.async.Implementable;

public class UiUtils {

    /**
     * Runs the task at once when called on the main thread, otherwise posts it there. Running
     * inline is what lets callers do load(); show(); back to back: the SDK object that show()
     * looks for exists when load() returns.
     */
    public static void runOnUiThread(Activity activity, Implementable task) {
        activity.runOnUiThread(task);
    }

    public static void showToast(final Activity activity, final String text) {
        runOnUiThread(activity, new Implementable("showToast") {
            @Override
            public void implement() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
