// Stand-in for JsBridge (com.github.lzyzsd:jsbridge), which no Maven registry serves. A WebView
// that keeps named Java handlers and lets the page reach them through a JavaScript interface
// object "WebViewJavascriptBridge": callHandler(name, dataString) or send(dataString) for the
// default handler. Calls run on the main thread; the handler's answer is passed to the page's
// function bridgeResponse(data) if the page defines one.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    public Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    public BridgeHandler defaultHandler = new DefaultHandler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(this, "WebViewJavascriptBridge");
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    @JavascriptInterface
    public void callHandler(final String handlerName, final String data) {
        mainHandler.post(() -> {
            BridgeHandler handler = messageHandlers.get(handlerName);
            if (handler == null) {
                handler = defaultHandler;
            }
            if (handler != null) {
                handler.handler(data, this::respond);
            }
        });
    }

    @JavascriptInterface
    public void send(String data) {
        callHandler(null, data);
    }

    private void respond(String data) {
        loadUrl("javascript:window.bridgeResponse && bridgeResponse(" + JSONObject.quote(data) + ");");
    }
}
