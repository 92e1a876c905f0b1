package com.ralvenor.channel.ralvenor.module.login.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvenor.channel.ralvenor.base.http.api.TZHttpManager;
import com.ralvenor.channel.ralvenor.base.http.client.TZHttpClient;
import com.ralvenor.channel.ralvenor.base.view.IView;
import com.ralvenor.channel.ralvenor.utils.SDKUtils;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.channel.entity.AccountBean;
import com.ralvenor.common.channel.utils.AccountUtils;
import com.ralvenor.platform.TZGamePlatform;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录类请求：带公共参数 POST 到 SDK 服务器，应答回到主线程交给界面
 */
public abstract class BasePresenter {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    protected IView view;

    public void attachView(IView view) {
        this.view = view;
    }

    /**
     * 应答（任何 status）和请求失败都在主线程回调
     */
    public static void post(String path, HashMap<String, String> params, final TZHttpClient.OpenCallBack callBack) {
        Context context = TZGamePlatform.getInstance().getAppContext();
        TZHttpManager.getInstance().postRequest(context, SDKUtils.getSDKURL(context) + path, params, new TZHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData responseData) {
                sMainHandler.post(() -> callBack.onSuccess(responseData));
            }

            @Override
            public void onFail(int code, String msg) {
                sMainHandler.post(() -> callBack.onFail(code, msg));
            }
        });
    }

    /**
     * status 200（anyStatus 时任何 status）交 onPresentSuccess，其余交 onPresentError；
     * account 不为空时，登录成功后连同服务器给的 user_id、token 存入本机账号列表
     */
    protected void request(final Enum<?> task, String path, HashMap<String, String> params,
                           final boolean anyStatus, final AccountBean account) {
        post(path, params, new TZHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                if (data.getStatus() != 200 && !anyStatus) {
                    view.onPresentError(task.ordinal(), data.getMsg());
                    return;
                }
                if (account != null && data.getStatus() == 200) {
                    saveAccount(account, data.getData());
                }
                view.onPresentSuccess(task.ordinal(), data);
            }

            @Override
            public void onFail(int code, String msg) {
                view.onPresentError(task.ordinal(), msg);
            }
        });
    }

    protected void request(Enum<?> task, String path, HashMap<String, String> params) {
        request(task, path, params, false, null);
    }

    protected static AccountBean account(String sdkType, String userName, String password) {
        AccountBean bean = new AccountBean();
        bean.setSdkType(sdkType);
        bean.setUserName(userName);
        bean.setPassword(password);
        return bean;
    }

    protected static HashMap<String, String> params(String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private static void saveAccount(AccountBean account, String loginData) {
        try {
            JSONObject json = new JSONObject(loginData);
            account.setUserID(json.optString("user_id"));
            account.setToken(json.optString("token"));
            account.setLoginTime(System.currentTimeMillis());
            AccountUtils.addAccountToFile(TZGamePlatform.getInstance().getAppContext(), account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
