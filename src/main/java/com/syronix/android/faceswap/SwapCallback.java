package com.syronix.android.faceswap;

import android.graphics.Bitmap;

/**
 * Result of one face swap. FaceSwapper reports through onResult/onError; the video swap code
 * implements onSwapped/onSwapFailed, which the first two reach unless overridden.
 */
public interface SwapCallback {
    default void onResult(Bitmap bitmap) {
        onSwapped(bitmap);
    }

    default void onError(int code) {
        onSwapFailed(code);
    }

    default void onSwapped(Bitmap bitmap) {
    }

    default void onSwapFailed(int code) {
    }
}
