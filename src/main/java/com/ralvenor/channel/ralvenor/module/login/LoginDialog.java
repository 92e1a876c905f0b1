package com.ralvenor.channel.ralvenor.module.login;

import android.app.Activity;
import android.os.Bundle;

import com.ralvenor.channel.ralvenor.base.dialog.ProtocolWebViewDialog;
import com.ralvenor.channel.ralvenor.base.view.BaseDialog;
import com.ralvenor.channel.ralvenor.base.view.BaseLayout;
import com.ralvenor.channel.ralvenor.module.login.view.AccountCheckBindLayout;
import com.ralvenor.channel.ralvenor.module.login.view.AccountLoginLayout;
import com.ralvenor.channel.ralvenor.module.login.view.AccountRegisterLayout;
import com.ralvenor.channel.ralvenor.module.login.view.CustomerServiceLayout;
import com.ralvenor.channel.ralvenor.module.login.view.FindPwdPhoneCheckLayout;
import com.ralvenor.channel.ralvenor.module.login.view.FindPwdResetPwdLayout;
import com.ralvenor.channel.ralvenor.module.login.view.LoginHistoryLayout;
import com.ralvenor.channel.ralvenor.module.login.view.LoginHomeLayout;
import com.ralvenor.channel.ralvenor.module.login.view.PhonePwdLoginView;
import com.ralvenor.channel.ralvenor.module.login.view.PhoneSMSLoginLayout;
import com.ralvenor.common.channel.dialog.ProgressDialog;

/**
 * 天宗渠道登录弹窗：各登录界面轮流作为它的内容，界面之间经 getBundle() 传值
 */
public class LoginDialog extends BaseDialog {

    private final Bundle bundle = new Bundle();
    private ProgressDialog loadingDialog;

    public LoginDialog(Activity activity) {
        super(activity);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getOwnerActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLayout(BaseLayout layout) {
        dismissLoading();
        layout.init();
    }

    @Override
    public void dismiss() {
        dismissLoading();
        super.dismiss();
    }

    public void showLoginHomeLayout() {
        showLayout(new LoginHomeLayout(getContext(), this));
    }

    public void showHistoryLoginLayout() {
        showLayout(new LoginHistoryLayout(getContext(), this));
    }

    public void showAccountLoginLayout() {
        showLayout(new AccountLoginLayout(getContext(), this));
    }

    public void showAccountRegisterLayout() {
        showLayout(new AccountRegisterLayout(getContext(), this));
    }

    public void showPhoneSMSLoginLayout() {
        showLayout(new PhoneSMSLoginLayout(getContext(), this));
    }

    public void showPhonePWDLoginView() {
        showLayout(new PhonePwdLoginView(this));
    }

    public void showKfLayout() {
        showLayout(new CustomerServiceLayout(getContext(), this));
    }

    public void showAccountCheckBindLayout() {
        showLayout(new AccountCheckBindLayout(getContext(), this));
    }

    public void showFindPwdPhoneCheckLayout() {
        showLayout(new FindPwdPhoneCheckLayout(getContext(), this));
    }

    public void showResetPwdLayout() {
        showLayout(new FindPwdResetPwdLayout(getContext(), this));
    }

    public void showProtocol(String url) {
        new ProtocolWebViewDialog(getOwnerActivity(), url).show();
    }
}
