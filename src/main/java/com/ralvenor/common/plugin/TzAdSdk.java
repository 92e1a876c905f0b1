package com.ralvenor.common.plugin;

import android.app.Activity;
import android.content.Context;

import com.ralvenor.common.base.config.LogAction;
import com.ralvenor.common.base.http.api.TZHttpManager;
import com.ralvenor.common.utils.LogUtils;

/**
 * 广告归因 SDK 的替身（stand-in）：真正的广告 SDK 不在本构建内。
 * 这里只保留调用方用到的方法，广告事件以 sdkLog 上报（LogAction 的 AD_ 编号）。
 */
public class TzAdSdk {

    private String userUniqueID = "";

    private TzAdSdk() {
    }

    public static TzAdSdk getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final TzAdSdk INSTANCE = new TzAdSdk();
    }

    public void appOnCreate(Context context) {
        LogUtils.d("TzAdSdk appOnCreate");
    }

    public void init(Activity activity) {
        TZHttpManager.getInstance().sdkLog(activity, LogAction.AD_INIT, "");
    }

    public void onCreate(Activity activity) {
        LogUtils.d("TzAdSdk onCreate");
    }

    public void onLauncherResume(Activity activity) {
        LogUtils.d("TzAdSdk onLauncherResume");
    }

    public void onResume(Activity activity) {
        LogUtils.d("TzAdSdk onResume");
    }

    public void onPause(Activity activity) {
        LogUtils.d("TzAdSdk onPause");
    }

    public void setUserUniqueID(String userId) {
        userUniqueID = userId == null ? "" : userId;
    }

    public void registerEvent(Context context) {
        TZHttpManager.getInstance().sdkLog(context, LogAction.AD_REGISTER, userUniqueID);
    }

    public void loginEvent(Context context) {
        TZHttpManager.getInstance().sdkLog(context, LogAction.AD_LOGIN, userUniqueID);
    }

    public void payEvent(Context context, String payJson) {
        TZHttpManager.getInstance().sdkLog(context, LogAction.AD_PAY, payJson);
    }
}
