package com.ralvenor.common.plugin;

import android.app.Activity;

import com.ralvenor.common.callback.TzCallback;

/**
 * TapTap 登录 SDK 的替身（stand-in）：TapTap 登录服务不在本构建内，登录总是以原因失败（code -1：提示原因）。
 */
public class TapTapSdk {

    private TapTapSdk() {
    }

    public static TapTapSdk getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final TapTapSdk INSTANCE = new TapTapSdk();
    }

    public void login(Activity activity, TzCallback<String> callback) {
        callback.onFail(-1, "TapTap登录不可用");
    }
}
