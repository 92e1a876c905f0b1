package com.ralvenor.common.juhesdk.callback;

/**
 * 网络状态变化回调
 */
public interface SDKNetListener {

    void sendNetStatus(boolean isSuccess, String netType);
}
