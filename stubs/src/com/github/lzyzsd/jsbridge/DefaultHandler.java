// Stand-in for JsBridge (com.github.lzyzsd:jsbridge), which no Maven registry serves: the handler
// for calls without a registered name; it answers like the library's one.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
