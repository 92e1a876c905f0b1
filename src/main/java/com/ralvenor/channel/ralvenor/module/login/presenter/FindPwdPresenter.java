package com.ralvenor.channel.ralvenor.module.login.presenter;

import com.ralvenor.common.base.http.api.TZApiUrl;

/**
 * 找回密码：账号绑定的手机号 → 短信验证 → 设置新密码
 */
public class FindPwdPresenter extends BasePresenter {

    public enum Task {
        GET_VCODE, ACCOUNT_PHONE_CHECK, RESET_PWD, ACCOUNT_CHECK
    }

    /**
     * 查询账号绑定的手机号（打码）
     */
    public void checkAccount(String account) {
        request(Task.ACCOUNT_CHECK, TZApiUrl.SDK_FIND_PWD_ACCOUNT, params("account", account));
    }

    public void getVCode(String account, String phone) {
        request(Task.GET_VCODE, TZApiUrl.SDK_FIND_PWD_SMS, params("account", account, "phone", phone));
    }

    public void findPwdPhoneCheck(String phone, String vcode) {
        request(Task.ACCOUNT_PHONE_CHECK, TZApiUrl.SDK_FIND_PWD_CHECK, params("phone", phone, "code", vcode));
    }

    public void resetPwd(String account, String phone, String smsSession, String newPwd) {
        request(Task.RESET_PWD, TZApiUrl.SDK_FIND_PWD_RESET,
                params("account", account, "phone", phone, "sms_session", smsSession, "password", newPwd));
    }
}
