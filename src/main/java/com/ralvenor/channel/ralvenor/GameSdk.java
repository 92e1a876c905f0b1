package com.ralvenor.channel.ralvenor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvenor.channel.ralvenor.base.config.SDKDataConfig;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.channel.ralvenor.module.common.PermissionManager;
import com.ralvenor.channel.ralvenor.module.floatview.FloatViewManager;
import com.ralvenor.channel.ralvenor.module.login.LoginManager;
import com.ralvenor.channel.ralvenor.module.pay.PayManager;
import com.ralvenor.channel.ralvenor.module.webview.SdkWebChromeClient;
import com.ralvenor.common.api.ChannelApi;
import com.ralvenor.common.callback.TZGameGlobalListener;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天宗官方渠道（ralvenor）的渠道接口：聚合 SDK 经 ChannelUtils 找到本类
 */
public class GameSdk implements ChannelApi {

    private TZGameGlobalListener globalListener;

    private GameSdk() {
    }

    public static GameSdk getTzInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final GameSdk INSTANCE = new GameSdk();
    }

    public TZGameGlobalListener getTZGameGlobalListener() {
        return globalListener;
    }

    /**
     * 聚合 SDK 已取到初始化配置（Global.getAllConfig）；这里取其中 channel_info 里本渠道界面用的设置
     */
    @Override
    public void init(final Activity activity, HashMap<String, Object> params, TZGameGlobalListener listener) {
        globalListener = listener;
        JSONObject channelInfo = null;
        try {
            if (!TextUtils.isEmpty(Global.getInstance().getAllConfig())) {
                channelInfo = new JSONObject(Global.getInstance().getAllConfig()).optJSONObject("channel_info");
            }
        } catch (JSONException e) {
            listener.onInitResult(0, e.getMessage());
            return;
        }
        if (channelInfo == null) {
            channelInfo = new JSONObject();
        }
        JSONArray methods = channelInfo.optJSONArray("third_login_methods");
        Global.getInstance().setThirdLoginMethods(methods != null ? methods : new JSONArray());
        Global.getInstance().setWeixinPop(channelInfo.optJSONObject("weixin_pop"));
        Global.getInstance().setCustomer_cp_content(channelInfo.optString("customer_cp_content"));
        listener.onInitResult(1, "ralvenor init success");
        // 申请 permission_config.json 里的权限，结果记在 IS_PERMISSION_RESULT
        PermissionManager.getInstance().onRequestRunPermission(activity, new TzCallback<String>() {
            @Override
            public void onSuccess(String data) {
                SDKDataConfig.setIsPermissionResult(activity, true);
            }

            @Override
            public void onFail(int code, String message) {
                SDKDataConfig.setIsPermissionResult(activity, false);
            }
        });
    }

    @Override
    public void login(Activity activity) {
        LoginManager.getInstance().login(activity);
    }

    @Override
    public void logout(Activity activity) {
        Global.getInstance().setUserID("");
        Global.getInstance().setToken("");
        Global.getInstance().setIsLogin(false);
        Global.getInstance().setRegSdkId(0);
        SDKDataConfig.saveUserInfo(activity, null);
        FloatViewManager.getInstance().dismiss();
        if (globalListener != null) {
            globalListener.onLogOut();
        }
    }

    @Override
    public void pay(Activity activity, String payInfo) {
        try {
            JSONObject payParam = new JSONObject(payInfo).getJSONObject("pay_param");
            PayManager.getInstance().showPayDialog(activity, payParam.optJSONObject("params"));
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }
    }

    @Override
    public void showCustomerService(Activity activity) {
        LoginManager.getInstance().showCustomerService(activity);
    }

    @Override
    public void openCustomerService(String args) {
        showCustomerService(com.ralvenor.common.juhesdk.GameSdk.getInstance().getActivity());
    }

    @Override
    public String getValue(String key) {
        return "";
    }

    @Override
    public void reportLoginResult(String args) {
        // 聚合登录成功后显示悬浮球
        try {
            if ("0".equals(new JSONObject(args).optString("code"))) {
                FloatViewManager.getInstance().show(com.ralvenor.common.juhesdk.GameSdk.getInstance().getActivity());
            }
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }
    }

    @Override
    public void createRole(Map<String, Object> hashMap) {
    }

    @Override
    public void enterGame(Map<String, Object> hashMap) {
    }

    @Override
    public void roleUpGrade(Map<String, Object> hashMap) {
    }

    @Override
    public void showExitGameDialog(Activity activity) {
    }

    @Override
    public boolean hasExitGameDialog() {
        return false;
    }

    @Override
    public void tzEvent(String eventName) {
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void applicationOnCreate(Context context) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        FloatViewManager.getInstance().show(activity);
    }

    @Override
    public void onPause(Activity activity) {
        FloatViewManager.getInstance().dismiss();
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        FloatViewManager.getInstance().destroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 网页选择文件的结果
        SdkWebChromeClient.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(com.ralvenor.common.juhesdk.GameSdk.getInstance().getActivity(),
                requestCode, permissions, grantResults);
    }
}
