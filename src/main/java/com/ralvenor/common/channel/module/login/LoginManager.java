/*
 * Drives the account login flow as a single shared instance. login() opens the login dialog on the
 * history layout when saved accounts exist, and on the register layout otherwise. cacheLoginData()
 * parses a successful login response, stores the token and user id in Global, and saves an
 * AccountBean to the account file. getUserInfo() reads that token and user id back from Global to
 * request user details, so it depends on them having been set first. selectGameAccount() then
 * reports the result to the cached global listener: 1 with a JSON payload on success, 0 with a
 * message on any failure.
 */
package com.ralvenor.common.channel.module.login;

import android.app.Activity;
import android.content.Context;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.channel.TestGameSdk;
import com.ralvenor.common.channel.entity.AccountBean;
import com.ralvenor.common.juhesdk.module.login.model.GetUserInfoModel;
import com.ralvenor.common.channel.utils.AccountUtils;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.utils.ToastUtils;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    private LoginManager() {
    }

    /**
     * The nested holder class is initialized only on the first getInstance() call, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class LazyHolder {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return LoginManager.LazyHolder.INSTANCE;
    }

    public void login(Activity activity) {
        LoginDialog loginDialog = new LoginDialog(activity);
        if (AccountUtils.haveAccount(activity)) {
            loginDialog.showHistoryLoginLayout();
            loginDialog.show();
        } else {
            loginDialog.showRegisterLayout();
            loginDialog.show();
        }
    }

    public void cacheLoginData(Context context, HashMap<String, String> hashMap, String sdkType, ResponseData successResponseData) {
        try {
            // getString throws if "token" or "user_id" is missing. In that case nothing reaches
            // Global or the file, because the catch only prints the stack trace. optString gives
            // "" for a missing phone.
            JSONObject jsonObject = new JSONObject(successResponseData.getData());
            final String token = jsonObject.getString("token");
            String userID = jsonObject.getString("user_id");
            String phone = jsonObject.optString("phone");

            Global.getInstance().setToken(token);
            Global.getInstance().setUserID(userID);

            AccountBean accountBean = new AccountBean();
            accountBean.setLoginTime(System.currentTimeMillis());
            accountBean.setSdkType(sdkType);
            accountBean.setToken(token);
            accountBean.setUserID(userID);
            // Picks the user name and password by sdk type. "account" and "account_reg" take both
            // from the request map. "phone" with login_option "ali_fast_login" takes the phone
            // from the response. "phone_psw" takes phone and password from the map. Any other type
            // containing "phone" takes only the map's phone. Any other type leaves the name unset.
            if (Objects.equals(sdkType, "account") || Objects.equals(sdkType, "account_reg")) {
                accountBean.setUserName(hashMap.get("account"));
                accountBean.setPassword(hashMap.get("password"));
            } else if (sdkType.contains("phone")) {
                if (sdkType.equals("phone") && "ali_fast_login".equals(hashMap.get("login_option"))) {
                    accountBean.setUserName(phone);
                } else if (sdkType.equals("phone_psw")) { //密码登录
                    accountBean.setUserName(hashMap.get("phone"));
                    accountBean.setPassword(hashMap.get("password"));
                } else {
                    accountBean.setUserName(hashMap.get("phone"));
                }
            }

            // The bean is saved even when no user name was set for its type.
            AccountUtils.addAccountToFile(context, accountBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getUserInfo(final Activity activity, ResponseData response) {
        // Marks the session as logged in before the request is sent. The fail branch does not
        // reset the flag.
        Global.getInstance().setIsLogin(true);
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("user_id", Global.getInstance().getUserID());
        parameter.put("token", Global.getInstance().getToken());
        //获取用户详情
        new GetUserInfoModel(parameter, new TzCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData getUserInfoResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(getUserInfoResponse.getData());
                    String user_id = jsonObject.optString("user_id");
                    // optInt gives 0 when "reg_sdk_id" is absent.
                    int reg_sdk_id = jsonObject.optInt("reg_sdk_id");
                    Global.getInstance().setUserID(user_id);
                    Global.getInstance().setRegSdkId(reg_sdk_id);
                    // Passes the raw data string on, and selectGameAccount parses it again.
                    selectGameAccount(activity, getUserInfoResponse.getData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String message) {
                // A failed request shows the server message as a toast and reports result code 0
                // with that message.
                ToastUtils.showToast(activity, message, true);
                TestGameSdk.getInstance().getCacheGlobalListener().onLoginResult(0, message);
            }
        }).executeTask();
    }

    private void selectGameAccount(Activity activity, String loginData) {
        try {
            JSONObject data = new JSONObject(loginData);
            // getJSONArray throws if "list" is missing, and getJSONObject(0) throws if it is
            // empty. Both end in the catch, which reports 0 with a fixed message. Only the first
            // entry is used.
            JSONArray zt_accounts = data.getJSONArray("list");
            String account_sign = zt_accounts.getJSONObject(0).optString("account_sign");
            String accountId = zt_accounts.getJSONObject(0).optString("id");
            LogUtils.d("保存游戏账号id：" + accountId);
            Global.getInstance().setTzAccountId(accountId);
            // Success payload: "ext" is the first entry's account_sign, and "uid" and "token" come
            // from Global, for example {"ext":"s","uid":"42","token":"t"}.
            JSONObject object = new JSONObject();
            object.put("ext", account_sign);
            object.put("uid", Global.getInstance().getUserID());
            object.put("token", Global.getInstance().getToken());
            TestGameSdk.getInstance().getCacheGlobalListener().onLoginResult(1, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            TestGameSdk.getInstance().getCacheGlobalListener().onLoginResult(0, "用户信息错误");
        }
    }

}
