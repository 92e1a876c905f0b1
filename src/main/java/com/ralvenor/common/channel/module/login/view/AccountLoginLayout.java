/*
 * Account-and-password login form shown inside the login dialog. initView inflates the form into
 * the dialog and routes clicks on the login button, the register link and the password eye to
 * onClick. A login click passes the trimmed, non-empty account and password to
 * AccountPresenter.doLogin. The presenter answers through onPresentError, which shows a toast, or
 * onPresentSuccess, which hands off to LoginManager.getUserInfo and closes the dialog.
 */
package com.ralvenor.common.channel.module.login.view;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.channel.ralvenor.base.view.BaseLayout;
import com.ralvenor.common.channel.module.login.LoginDialog;
import com.ralvenor.common.channel.module.login.LoginManager;
import com.ralvenor.common.channel.module.login.presenter.AccountPresenter;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.ToastUtils;

public class AccountLoginLayout extends BaseLayout {

    private EditText edit_account;
    private EditText edit_pwd;
    private ImageView pwd_hide;
    private Button login_bt;
    private LinearLayout ly_username_register;
    private TextView tv_username_register;
    private AccountPresenter presenter;
    private LoginDialog mLoginDialog;

    /**
     * The base class gets the dialog's context, so mCtx and the dialog share one context.
     */
    public AccountLoginLayout(final LoginDialog loginDialog) {
        super(loginDialog.getContext());
        this.mLoginDialog = loginDialog;
    }

    @Override
    protected void initView() {
        View view = LayoutInflater.from(mCtx).inflate(LayoutUtil.getIdByName("tzcomm_test_login_layout", "layout", mCtx), null);
        // Replaces the dialog's whole content with this form.
        mLoginDialog.setContentView(view);
        edit_account = view.findViewById(LayoutUtil.getIdByName("edit_account", "id", mCtx));
        edit_pwd = view.findViewById(LayoutUtil.getIdByName("edit_pwd", "id", mCtx));
        pwd_hide = view.findViewById(LayoutUtil.getIdByName("pwd_hide", "id", mCtx));
        login_bt = view.findViewById(LayoutUtil.getIdByName("login_bt", "id", mCtx));
        tv_username_register = view.findViewById(LayoutUtil.getIdByName("tv_username_register", "id", mCtx));
        pwd_hide.setOnClickListener(this);
        login_bt.setOnClickListener(this);
        tv_username_register.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        presenter = new AccountPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onClick(View v) {
        if (v == login_bt) {
            // Input is trimmed, so text made only of spaces counts as empty and is rejected below.
            String strAccount = edit_account.getText().toString().trim();
            String strPwd = edit_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(strAccount)) {
                ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "账号不能为空", true);
                return;
            }
            if (TextUtils.isEmpty(strPwd)) {
                ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "密码不能为空", true);
                return;
            }
            presenter.doLogin(strAccount, strPwd);
        } else if (v == tv_username_register) {
            mLoginDialog.showRegisterLayout();
        } else if (v == pwd_hide) {
            // Reads the state from the field's current transformation method rather than a flag.
            // If the password is masked, it is revealed and the "show" icon is set. Otherwise it
            // is masked and the "hide" icon is set.
            boolean hidden = edit_pwd.getTransformationMethod() instanceof PasswordTransformationMethod;
            edit_pwd.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            pwd_hide.setBackgroundResource(LayoutUtil.getIdByName(hidden ? "tzcomm_login_pwd_show" : "tzcomm_login_pwd_hide", "drawable", mCtx));
            // Puts the cursor back at the end of the text after the transformation is swapped.
            edit_pwd.setSelection(edit_pwd.getText().length());
        }
    }

    @Override
    public void onPresentError(int code, String message) {
        Toast.makeText(mCtx, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPresentSuccess(int code, ResponseData response) {
        // getUserInfo reads the token and user id from Global, not from this response.
        LoginManager.getInstance().getUserInfo(mLoginDialog.getOwnerActivity(), response);
        // Closes the dialog straight away. The login outcome arrives later through the global
        // listener once the user-info request ends.
        mLoginDialog.dismiss();
    }
}
