package com.ralvenor.common.channel.module.login;

import android.app.Activity;

import com.ralvenor.common.base.view.BaseDialog;
import com.ralvenor.common.channel.module.login.view.AccountLoginLayout;
import com.ralvenor.common.channel.module.login.view.AccountRegisterLayout;
import com.ralvenor.common.channel.module.login.view.LoginHistoryLayout;

/**
 * 测试渠道登录弹窗：历史账号、注册、账号登录三个界面
 */
public class LoginDialog extends BaseDialog {

    public LoginDialog(Activity activity) {
        super(activity);
    }

    public void showHistoryLoginLayout() {
        new LoginHistoryLayout(getContext(), this).init();
    }

    public void showRegisterLayout() {
        new AccountRegisterLayout(getContext(), this).init();
    }

    public void showAccountLogin() {
        new AccountLoginLayout(this).init();
    }
}
