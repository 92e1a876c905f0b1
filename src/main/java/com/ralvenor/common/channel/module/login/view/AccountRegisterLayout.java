/*
 * Registration form shown inside the login dialog. initView inflates it into the dialog, starts
 * the password masked, and routes clicks on the eye, the register button and the account-login
 * link to onClick. A register click sends the trimmed, non-empty account and password to
 * AccountPresenter.doRegister. On success it follows the same path as a login:
 * LoginManager.getUserInfo runs and the dialog closes.
 */
package com.ralvenor.common.channel.module.login.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.channel.ralvenor.base.view.BaseLayout;
import com.ralvenor.common.channel.module.login.LoginDialog;
import com.ralvenor.common.channel.module.login.LoginManager;
import com.ralvenor.common.channel.module.login.presenter.AccountPresenter;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.ToastUtils;

public class AccountRegisterLayout extends BaseLayout {

    private EditText edit_account;
    private EditText edit_pwd;
    private ImageView pwd_hide;
    private Button reg_bt;
    private TextView account_login;
    private AccountPresenter presenter;
    private final LoginDialog mLoginDialog;
    /**
     * True while the password is masked. It must stay in step with edit_pwd's transformation
     * method, since the toggle reads only this flag.
     */
    private boolean pwdHide;

    public AccountRegisterLayout(Context context, final LoginDialog loginDialog) {
        super(context);
        mLoginDialog = loginDialog;
    }

    @Override
    protected void initView() {
        View view = LayoutInflater.from(mCtx).inflate(LayoutUtil.getIdByName("tzcomm_test_register_layout", "layout", mCtx), null);
        mLoginDialog.setContentView(view);
        edit_account = view.findViewById(LayoutUtil.getIdByName("edit_account", "id", mCtx));
        edit_pwd = view.findViewById(LayoutUtil.getIdByName("edit_pwd", "id", mCtx));
        pwd_hide = view.findViewById(LayoutUtil.getIdByName("pwd_hide", "id", mCtx));
        reg_bt = view.findViewById(LayoutUtil.getIdByName("reg_bt", "id", mCtx));
        account_login = view.findViewById(LayoutUtil.getIdByName("account_login", "id", mCtx));
        pwd_hide.setOnClickListener(this);
        reg_bt.setOnClickListener(this);
        account_login.setOnClickListener(this);
        // Masks the field explicitly so it agrees with pwdHide = true, whatever the layout file
        // sets.
        edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pwd_hide.setBackgroundResource(LayoutUtil.getIdByName("tzcomm_login_pwd_hide", "drawable", mCtx));
        pwdHide = true;
    }

    @Override
    protected void initPresenter() {
        presenter = new AccountPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onClick(View v) {
        if(v == pwd_hide){
            // Flips both field and icon. Masked (true) becomes visible with the "show" icon, and
            // visible becomes masked with the "hide" icon.
            if (pwdHide) {
                edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwd_hide.setBackgroundResource(LayoutUtil.getIdByName("tzcomm_login_pwd_show", "drawable", mCtx));
                pwdHide = false;
            } else {
                edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwd_hide.setBackgroundResource(LayoutUtil.getIdByName("tzcomm_login_pwd_hide", "drawable", mCtx));
                pwdHide = true;
            }
            // Keeps the cursor at the end of the text after the transformation changes.
            edit_pwd.setSelection(edit_pwd.getText().toString().length());
        }else if (v == reg_bt) {
            // Trimmed input, so a blank or space-only account or password is rejected before any
            // request.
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
            presenter.doRegister(strAccount, strPwd);
        } else if (v == account_login) {
            // Switches the dialog back to the account login form.
            mLoginDialog.showAccountLogin();
        }
    }

    @Override
    public void onPresentError(int code, String message) {
        // Shows the presenter's error message as a short toast, and the form stays open for
        // another try.
        Toast.makeText(mCtx, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPresentSuccess(int code, ResponseData response) {
        // Same hand-off as after a login: user info is fetched using Global's token and user id,
        // and the dialog is dismissed without waiting for that request.
        LoginManager.getInstance().getUserInfo(mLoginDialog.getOwnerActivity(), response);
        mLoginDialog.dismiss();
    }
}
