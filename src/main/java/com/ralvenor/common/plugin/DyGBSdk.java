package com.ralvenor.common.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvenor.common.base.config.LogAction;
import com.ralvenor.common.base.http.api.TZHttpManager;
import com.ralvenor.common.utils.LogUtils;

/**
 * 抖音广告/联运 SDK 的替身（stand-in）：真正的 SDK 不在本构建内。
 * 只保留调用方用到的方法；注册、登录、支付事件以 sdkLog 上报（LogAction 的 AD_ 编号）。
 */
public class DyGBSdk {

    private static final String EXT = "douyin";

    private String payParams = "";

    private DyGBSdk() {
    }

    public static DyGBSdk getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final DyGBSdk INSTANCE = new DyGBSdk();
    }

    public void appOnCreate(Context context) {
        LogUtils.d("DyGBSdk appOnCreate");
    }

    public void init(Activity activity) {
        LogUtils.d("DyGBSdk init");
    }

    public void onCreate(Activity activity) {
        LogUtils.d("DyGBSdk onCreate");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        LogUtils.d("DyGBSdk onNewIntent");
    }

    public void setPayParams(Activity activity, String payJson) {
        payParams = payJson;
    }

    public void onRoleRegister(Activity activity, String userId, String roleId) {
        LogUtils.d("DyGBSdk onRoleRegister " + userId + " " + roleId);
    }

    public void onRoleLogin(Activity activity, String userId, String roleId, String level) {
        LogUtils.d("DyGBSdk onRoleLogin " + userId + " " + roleId + " " + level);
    }

    /** 联运二次授权弹窗：替身无授权界面 */
    public void showOAuthAlert(Activity activity) {
        LogUtils.d("DyGBSdk showOAuthAlert");
    }

    public void registerEvent(Context context, String userId) {
        TZHttpManager.getInstance().sdkLog(context, LogAction.AD_REGISTER, EXT);
    }

    public void loginEvent(Context context, String userId, String level) {
        TZHttpManager.getInstance().sdkLog(context, LogAction.AD_LOGIN, EXT);
    }

    public void payEvent(Context context) {
        TZHttpManager.getInstance().sdkLog(context, LogAction.AD_PAY, payParams);
    }
}
