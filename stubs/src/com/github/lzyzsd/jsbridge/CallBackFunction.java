// Stand-in for JsBridge (com.github.lzyzsd:jsbridge), which no Maven registry serves: the callback
// a handler answers the page through.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
