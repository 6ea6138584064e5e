package com.evvinix.camera.magic.ui.mindtest;

import android.util.Log;

import com.github.lzyzsd.jsbridge.CallBackFunction;

public class MindTestWebViewActivity$3 implements CallBackFunction {
    @Override
    public void onCallBack(String data) {
        Log.i(MindTestWebViewActivity.TAG3, "reponse data from js " + data);
    }
}
