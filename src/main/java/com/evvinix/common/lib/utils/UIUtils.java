/*
 * Converts dp to pixels by screen density and reads the screen size and status-bar height from the
 * context's resources.
 */
package com.evvinix.common.lib.utils;

import android.content.Context;

public class UIUtils {
    public static int dp2px(Context context, double dp) {
        // Adding 0.5 before truncating rounds to nearest: at density 2.75, 10 dp gives 27.5 + 0.5,
        // which is 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, double dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The status_bar_height dimension is looked up by name in the android package, giving 0
        // when the platform has none.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
