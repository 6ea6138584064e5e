// Stand-in for the result type of the native portrait-matting engine (HRPortrait, not available
// here): it carries the cut-out portrait with its alpha.
package com.syronix.android.hrportrait;

import android.graphics.Bitmap;

public class HRPortraitInfo {
    public Bitmap fgBitmap;

    public void releaseInfo() {
    }
}
