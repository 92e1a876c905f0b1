package com.ralvenor.tzlibrary.View;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.ralvenor.tzlibrary.webview.CustomWebViewClient;

/**
 * 游戏 WebView：安装带资源缓存的 CustomWebViewClient，
 * 并把 H5 通过 window.WebViewJavascriptBridge.postMessage(json) 发来的消息在 UI 线程交给监听器
 */
public class MyBridgeWebView extends BridgeWebView {

    public static final String JS_BRIDGE_NAME = "WebViewJavascriptBridge";

    public MyBridgeWebView(Context context) {
        super(context);
    }

    public MyBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setiMyBridgeWebViewListener(final IMyBridgeWebViewListener listener) {
        setWebViewClient(new CustomWebViewClient(getContext(), this, listener));
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(final String json) {
                post(() -> listener.dataListener(json));
            }
        }, JS_BRIDGE_NAME);
    }
}
