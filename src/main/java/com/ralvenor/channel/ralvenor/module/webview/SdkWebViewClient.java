package com.ralvenor.channel.ralvenor.module.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 把网页的开始、完成、出错通知给 SdkWebCallback
 */
public class SdkWebViewClient extends WebViewClient {

    private final SdkWebCallback mCallback;

    public SdkWebViewClient(Context context, SdkWebCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mCallback.loadStart(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mCallback.loadFinish();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // 只处理主页面的错误，子资源失败不影响页面
        if (request.isForMainFrame()) {
            mCallback.loadError(String.valueOf(error.getDescription()));
        }
    }
}
