package com.ralvenor.channel.ralvenor.module.login.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvenor.channel.ralvenor.base.view.BaseLayout;
import com.ralvenor.channel.ralvenor.module.login.LoginDialog;
import com.ralvenor.channel.ralvenor.module.login.presenter.FindPwdPresenter;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 找回密码第一步：输入账号，查出它绑定的手机号
 */
public class AccountCheckBindLayout extends BaseLayout {
    private final LoginDialog mLoginDialog;
    private FindPwdPresenter presenter;
    private ImageView iv_back;
    private EditText edit_account;
    private Button next_bt;
    private String account;

    public AccountCheckBindLayout(Context mCtx, LoginDialog loginDialog) {
        super(mCtx);
        this.mLoginDialog = loginDialog;
    }

    @Override
    protected void initView() {
        View view = LayoutInflater.from(mCtx).inflate(LayoutUtil.getIdByName("tzsdk_find_pwd_check_account_view", "layout", mCtx), null);
        mLoginDialog.setContentView(view);
        iv_back = view.findViewById(LayoutUtil.getIdByName("iv_back", "id", mCtx));
        edit_account = view.findViewById(LayoutUtil.getIdByName("edit_account", "id", mCtx));
        next_bt = view.findViewById(LayoutUtil.getIdByName("next_bt", "id", mCtx));
        iv_back.setOnClickListener(this);
        next_bt.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        presenter = new FindPwdPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onClick(View view) {
        if (view == iv_back) {
            mLoginDialog.showAccountLoginLayout();
        } else if (view == next_bt) {
            account = edit_account.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                ToastUtils.showToast(mLoginDialog.getContext(), "请输入6-16位账号[1004]", true);
                return;
            }
            presenter.checkAccount(account);
        }
    }

    @Override
    public void onPresentError(int task, String msg) {
        ToastUtils.showToast(mLoginDialog.getContext(), msg, true);
    }

    @Override
    public void onPresentSuccess(int task, ResponseData data) {
        try {
            mLoginDialog.getBundle().putString("account", account);
            mLoginDialog.getBundle().putString("phoneMaskNum", new JSONObject(data.getData()).optString("phone_mask"));
            mLoginDialog.showFindPwdPhoneCheckLayout();
        } catch (JSONException e) {
            ToastUtils.showToast(mLoginDialog.getContext(), data.getMsg(), true);
        }
    }
}
