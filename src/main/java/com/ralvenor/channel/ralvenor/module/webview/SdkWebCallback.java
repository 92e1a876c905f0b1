package com.ralvenor.channel.ralvenor.module.webview;

/**
 * 网页加载状态回调
 */
public interface SdkWebCallback {

    void loadStart(String url);

    void loading(int progress);

    void loadFinish();

    void loadError(String msg);
}
