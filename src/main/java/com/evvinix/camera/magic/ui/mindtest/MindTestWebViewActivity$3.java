/*
 * Logs, under the web view activity's tag, whatever data the page sends back through a bridge
 * callback.
 */
package com.evvinix.camera.magic.ui.mindtest;

import android.util.Log;

import com.github.lzyzsd.jsbridge.CallBackFunction;

public class MindTestWebViewActivity$3 implements CallBackFunction {
    @Override
    public void onCallBack(String data) {
        Log.i(MindTestWebViewActivity.TAG, "reponse data from js " + data);
    }
}
