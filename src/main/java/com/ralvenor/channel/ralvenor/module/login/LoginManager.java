package com.ralvenor.channel.ralvenor.module.login;

import android.app.Activity;
import android.content.Context;

import com.ralvenor.channel.ralvenor.GameSdk;
import com.ralvenor.channel.ralvenor.base.config.SDKDataConfig;
import com.ralvenor.channel.ralvenor.base.http.client.TZHttpClient;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.channel.ralvenor.module.login.presenter.BasePresenter;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZApiUrl;
import com.ralvenor.common.channel.utils.AccountUtils;
import com.ralvenor.common.reflection.Clazz;
import com.ralvenor.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天宗渠道登录：打开登录弹窗，登录成功后取用户信息并把 {uid, token, ext} 回调给聚合 SDK
 */
public class LoginManager {

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    /**
     * 本机有保存的账号时打开一键登录，否则打开手机号登录首页
     */
    public void login(Activity activity) {
        LoginDialog loginDialog = new LoginDialog(activity);
        if (AccountUtils.haveAccount(activity)) {
            loginDialog.showHistoryLoginLayout();
        } else {
            loginDialog.showLoginHomeLayout();
        }
        loginDialog.show();
    }

    /**
     * @param loginData 登录接口返回的 data：user_id、token
     */
    public void getUserInfo(final Activity activity, String loginData) {
        try {
            JSONObject login = new JSONObject(loginData);
            Global.getInstance().setUserID(login.optString("user_id"));
            Global.getInstance().setToken(login.optString("token"));
            Global.getInstance().setIsLogin(true);
        } catch (JSONException e) {
            loginFail(activity, "登录数据错误");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Global.getInstance().getUserID());
        params.put("token", Global.getInstance().getToken());
        BasePresenter.post(TZApiUrl.SDK_USER_INFO, params, new TZHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData responseData) {
                if (responseData.getStatus() != 200) {
                    loginFail(activity, responseData.getMsg());
                    return;
                }
                try {
                    JSONObject info = new JSONObject(responseData.getData());
                    JSONObject gameAccount = info.getJSONArray("list").getJSONObject(0);
                    Global.getInstance().setRegSdkId(info.optInt("reg_sdk_id"));
                    Global.getInstance().setTzAccountId(gameAccount.optString("id"));
                    SDKDataConfig.saveUserInfo(activity, info);

                    JSONObject result = new JSONObject();
                    result.put("uid", Global.getInstance().getUserID());
                    result.put("token", Global.getInstance().getToken());
                    result.put("ext", gameAccount.optString("account_sign"));
                    GameSdk.getTzInstance().getTZGameGlobalListener().onLoginResult(1, result.toString());
                } catch (JSONException e) {
                    loginFail(activity, "用户信息错误");
                }
            }

            @Override
            public void onFail(int code, String msg) {
                loginFail(activity, msg);
            }
        });
    }

    private void loginFail(Activity activity, String msg) {
        Global.getInstance().setIsLogin(false);
        ToastUtils.showToast(activity, msg, true);
        GameSdk.getTzInstance().getTZGameGlobalListener().onLoginResult(0, msg);
    }

    public void handleLoginFail(Context context, String msg) {
        ToastUtils.showToast(context, msg, true);
    }

    /**
     * TapTap 登录 SDK 在包内时可用
     */
    public boolean isTapLoginEnable(Context context) {
        return Clazz.isDependency("com.ralvenor.common.plugin.TapTapSdk");
    }

    public void showCustomerService(Activity activity) {
        LoginDialog loginDialog = new LoginDialog(activity);
        loginDialog.showKfLayout();
        loginDialog.show();
    }
}
