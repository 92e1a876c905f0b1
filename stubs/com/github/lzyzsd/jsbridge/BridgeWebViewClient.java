package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

/**
 * Stand-in for the JsBridge library's BridgeWebViewClient (no registry reached here serves it):
 * a WebViewClient bound to its BridgeWebView; every callback keeps WebViewClient's behaviour.
 */
public class BridgeWebViewClient extends WebViewClient {

    protected final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }
}
