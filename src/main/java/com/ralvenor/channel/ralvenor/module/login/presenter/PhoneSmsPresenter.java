package com.ralvenor.channel.ralvenor.module.login.presenter;

import com.ralvenor.common.base.http.api.TZApiUrl;

/**
 * 手机号短信验证码登录，微信、TapTap 登录
 */
public class PhoneSmsPresenter extends BasePresenter {

    public enum Task {
        GET_VCODE, PHONE_SMS_LOGIN, WX_LOGIN, TAP_LOGIN
    }

    /**
     * 发送结果（含 200 以外的 status）都交给界面的 onPresentSuccess，由界面按 status 处理
     */
    public void getVCode(String phone) {
        request(Task.GET_VCODE, TZApiUrl.SDK_SMS_SEND, params("phone", phone), true, null);
    }

    public void phoneSmsLogin(String phone, String vcode) {
        request(Task.PHONE_SMS_LOGIN, TZApiUrl.SDK_SMS_LOGIN, params("phone", phone, "code", vcode),
                false, account("phone", phone, ""));
    }

    public void wxLogin(String code) {
        request(Task.WX_LOGIN, TZApiUrl.SDK_WX_LOGIN, params("code", code));
    }

    public void tapLogin(String kid, String macKey) {
        request(Task.TAP_LOGIN, TZApiUrl.SDK_TAP_LOGIN, params("kid", kid, "mac_key", macKey));
    }
}
