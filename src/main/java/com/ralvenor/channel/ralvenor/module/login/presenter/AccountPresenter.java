package com.ralvenor.channel.ralvenor.module.login.presenter;

import com.ralvenor.common.base.http.api.TZApiUrl;
import com.ralvenor.common.channel.entity.AccountBean;
import com.ralvenor.common.channel.utils.AccountUtils;
import com.ralvenor.platform.TZGamePlatform;

import java.util.List;

/**
 * 账号登录、注册，手机号+密码登录，已保存手机号的免密登录，微信、TapTap 登录
 */
public class AccountPresenter extends BasePresenter {

    public enum Task {
        ACCOUNT_LOGIN, ACCOUNT_REG, WX_LOGIN, TAP_LOGIN, PHONE_PWD_LOGIN, PHONE_TOKEN_LOGIN
    }

    public void doLogin(String account, String password) {
        request(Task.ACCOUNT_LOGIN, TZApiUrl.SDK_ACCOUNT_LOGIN, params("account", account, "password", password),
                false, account("account", account, password));
    }

    public void doRegister(String account, String password) {
        request(Task.ACCOUNT_REG, TZApiUrl.SDK_ACCOUNT_REGISTER, params("account", account, "password", password),
                false, account("account_reg", account, password));
    }

    public void doPhonePwdLogin(String phone, String password) {
        request(Task.PHONE_PWD_LOGIN, TZApiUrl.SDK_PHONE_PWD_LOGIN, params("phone", phone, "password", password),
                false, account("phone_psw", phone, password));
    }

    /**
     * 用本机保存的该手机号的登录凭证登录
     */
    public void doPhoneTokenLogin(String phone) {
        String token = "";
        List<AccountBean> accounts = AccountUtils.getAccountsFromFile(TZGamePlatform.getInstance().getAppContext());
        if (accounts != null) {
            for (AccountBean bean : accounts) {
                if ("phone".equals(bean.getSdkType()) && phone.equals(bean.getUserName())) {
                    token = bean.getToken();
                    break;
                }
            }
        }
        request(Task.PHONE_TOKEN_LOGIN, TZApiUrl.SDK_PHONE_TOKEN_LOGIN, params("phone", phone, "token", token),
                false, account("phone", phone, ""));
    }

    public void wxLogin(String wxCode) {
        request(Task.WX_LOGIN, TZApiUrl.SDK_WX_LOGIN, params("code", wxCode));
    }

    public void tapLogin(String kid, String macKey) {
        request(Task.TAP_LOGIN, TZApiUrl.SDK_TAP_LOGIN, params("kid", kid, "mac_key", macKey));
    }
}
