// Stand-in for JsBridge (com.github.lzyzsd:jsbridge), which no Maven registry serves: the handler
// interface as MindTestWebViewActivity calls it.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
