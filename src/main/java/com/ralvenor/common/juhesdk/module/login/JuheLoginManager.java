/*
 * Looks up the player's profile after login and decides how the login result reaches the game.
 * login hands the params to a JuheLoginModel task. getUserInfo sends the user id and token held in
 * Global, copies the returned fields back into Global and marks the session logged in. Then,
 * depending on Global's anti-addiction setting and the real-name flag, it reports the login data
 * to the global listener, opens a real-name dialog instead, or reports and starts the addiction
 * task. showAddictionRemind keeps at most one reminder dialog open.
 */
package com.ralvenor.common.juhesdk.module.login;

import android.app.Activity;
import android.content.Context;

import com.ralvenor.common.juhesdk.GameSdk;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.juhesdk.base.config.LogAction;
import com.ralvenor.common.juhesdk.base.http.api.TZHttpManager;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.juhesdk.module.login.model.GetUserInfoModel;
import com.ralvenor.common.juhesdk.module.login.model.JuheLoginModel;
import com.ralvenor.common.juhesdk.utils.ToastUtils;
import com.ralvenor.platform.TZGamePlatform;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JuheLoginManager {

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class LazyHolder {
        private static final JuheLoginManager INSTANCE = new JuheLoginManager();
    }

    public static JuheLoginManager getInstance() {
        return JuheLoginManager.LazyHolder.INSTANCE;
    }

    private JuheLoginManager() {
    }

    public void login(HashMap<String, String> params, TzCallback<ResponseData> listener) {
        JuheLoginModel loginModel = new JuheLoginModel(params, listener);
        loginModel.executeTask();
    }

    /**
     * Reads the user id and token from Global, so both must be set before this call. onLoginResult
     * receives loginResponseData's data, the earlier login response, not the user-info payload.
     */
    public void getUserInfo(final ResponseData loginResponseData) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Global.getInstance().getUserID());
        params.put("token", Global.getInstance().getToken());
        TZHttpManager.getInstance().sdkLog(GameSdk.getInstance().getContext(), LogAction.USER_INFO_REQUEST, params.toString());
        GetUserInfoModel userInfoModel = new GetUserInfoModel(params, new TzCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData result) {
                TZHttpManager.getInstance().sdkLog(GameSdk.getInstance().getContext(), LogAction.USER_INFO_REQUEST_SUCCESS, result.getData());
                try {
                    // A payload that is not JSON throws here, which skips every Global update
                    // below and logs the player out instead.
                    JSONObject jsonObject = new JSONObject(result.getData());
                    String userId = jsonObject.optString("user_id");
                    String nickName = jsonObject.optString("nick");
                    // optInt gives 0 for a missing key, so an absent real_auth counts as not
                    // verified and leads to the real-name dialog when the check is on.
                    int regSdkId = jsonObject.optInt("reg_sdk_id");
                    int realAuth = jsonObject.optInt("real_auth");
                    Global.getInstance().setUserID(userId);
                    Global.getInstance().setNick(nickName);
                    Global.getInstance().setRegSdkId(regSdkId);
                    Global.getInstance().setReal_auth(realAuth);
                    // The logged-in flag is set before branching, so it is true even on the path
                    // that shows the real-name dialog instead of reporting success.
                    Global.getInstance().setIsLogin(true);
                    // A value of 0 skips the real-name check: success is reported at once whatever
                    // real_auth says, and no addiction task is started.
                    if (Global.getInstance().getPreventionAddiction() == 0) {
                        GameSdk.getInstance().getTZGameGlobalListener().onLoginResult(1, loginResponseData.getData());
                    } else {
                        if (realAuth == 0) {
                            RealNameDialog realNameDialog = new RealNameDialog(GameSdk.getInstance().getActivity());
                            // onLoginResult is not called on this branch, so the login data is
                            // stored in the dialog's bundle under login_result.
                            realNameDialog.getBundle().putString("login_result", loginResponseData.getData());
                            realNameDialog.showRealNameAuthLayout();
                            realNameDialog.show();
                        } else {  //实名直接返回，并开启防沉迷
                            GameSdk.getInstance().getTZGameGlobalListener().onLoginResult(1, loginResponseData.getData());
                            AddictionManager.getInstance().startAddictionTask(GameSdk.getInstance().getActivity());
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    TZGamePlatform.getInstance().logout(GameSdk.getInstance().getActivity());
                    return;
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // The server message is logged, shown as a toast, and the session is ended;
                // neither failure path calls onLoginResult.
                TZHttpManager.getInstance().sdkLog(GameSdk.getInstance().getContext(), LogAction.USER_INFO_REQUEST_FAIL, msg);
                ToastUtils.showToast(GameSdk.getInstance().getActivity(), msg, true);
                TZGamePlatform.getInstance().logout(GameSdk.getInstance().getActivity());
            }
        });
        userInfoModel.executeTask();
    }

    // 上一个防沉迷提醒弹窗：每分钟的检查再次提醒时先关掉它，弹窗不叠加
    private RealNameDialog addictionRemindDialog;

    /**
     * context is cast to Activity, so any other Context throws ClassCastException. The new dialog
     * always replaces the stored reference, even when the previous one was already closed.
     */
    public void showAddictionRemind(Context context, JSONObject data) {
        if (addictionRemindDialog != null && addictionRemindDialog.isShowing()) {
            addictionRemindDialog.dismiss();
        }
        RealNameDialog realNameDialog = new RealNameDialog((Activity) context);
        addictionRemindDialog = realNameDialog;
        realNameDialog.showAddictionRemindLayout(data);
        realNameDialog.show();
    }
}
