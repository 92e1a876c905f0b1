package com.ralvenor.common.channel.module.login.presenter;

import com.ralvenor.channel.ralvenor.base.view.IView;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZApiUrl;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.channel.module.login.LoginManager;
import com.ralvenor.common.juhesdk.GameSdk;
import com.ralvenor.common.juhesdk.base.http.BaseModel;

import java.util.HashMap;

/**
 * 测试渠道账号登录、注册；成功后缓存登录数据（用户 id、token、账号）
 */
public class AccountPresenter {

    private IView view;

    public void attachView(IView view) {
        this.view = view;
    }

    public void doLogin(String account, String password) {
        request(TZApiUrl.SDK_ACCOUNT_LOGIN, account, password, "account");
    }

    public void doRegister(String account, String password) {
        request(TZApiUrl.SDK_ACCOUNT_REGISTER, account, password, "account_reg");
    }

    private void request(String path, String account, String password, final String sdkType) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        new BaseModel(path, params, new TzCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                LoginManager.getInstance().cacheLoginData(GameSdk.getInstance().getContext(), params, sdkType, data);
                view.onPresentSuccess(0, data);
            }

            @Override
            public void onFail(int code, String message) {
                view.onPresentError(code, message);
            }
        }).executeTask();
    }
}
