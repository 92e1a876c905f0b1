package com.ralvenor.tzlibrary.View;

/**
 * H5 页面与原生的交互回调
 */
public interface IMyBridgeWebViewListener {

    /** H5 发来的消息（json） */
    void dataListener(String json);

    /** 页面加载失败 */
    void loadErrorListener(String description);

    /** 页面加载完成 */
    void loadFinish(String url);
}
