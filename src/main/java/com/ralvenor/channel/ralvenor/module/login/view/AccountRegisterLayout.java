/*
 * Builds the account-registration screen inside the login dialog, checks its inputs, and hands
 * registration and third-party sign-in to an AccountPresenter whose callbacks close or redraw the
 * dialog. initView inflates the layout by resource name, makes it the dialog content, wires every
 * clickable view to onClick, and shows only the sign-in icons allowed by Global's third-login
 * list. onClick picks its branch by comparing the clicked view's reference. Results come back
 * through onPresentSuccess and onPresentError, keyed by AccountPresenter.Task ordinals. The
 * pwdHide flag, the password field's transformation and the eye icon are changed together so they
 * stay in step.
 */
package com.ralvenor.channel.ralvenor.module.login.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenor.channel.ralvenor.base.dialog.FallbackDownloadDialog;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.channel.ralvenor.base.http.api.TZHttpManager;
import com.ralvenor.channel.ralvenor.base.view.BaseLayout;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.channel.ralvenor.module.login.LoginDialog;
import com.ralvenor.channel.ralvenor.module.login.LoginManager;
import com.ralvenor.channel.ralvenor.module.login.presenter.AccountPresenter;
import com.ralvenor.channel.ralvenor.plugin.wxlogin.WxLoginPlugin;
import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.channel.ralvenor.utils.ChineseInputFilter;
import com.ralvenor.channel.ralvenor.utils.EditTextInputFilter;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.utils.ToastUtils;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.plugin.TapTapSdk;
import com.ralvenor.common.utils.LayoutUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BaseLayout that draws into a LoginDialog it does not own; moving to another screen or closing
 * is always done through mLoginDialog.
 */
public class AccountRegisterLayout extends BaseLayout {
    private ImageView iv_back;
    private Button reg_bt;
    private EditText edit_account;
    private EditText edit_pwd;
    private CheckBox privacy_ck;
    private ImageView pwd_hide;
    /**
     * True while the password is masked; set in initView and flipped on each pwd_hide click
     * together with the field's transformation and the icon drawable.
     */
    private boolean pwdHide;
    private TextView account_agreement;
    private TextView privacy_agreement;
    private TextView kids_agreement;
    private TextView account_login;
    private View third_login_layout;
    private ImageView wechat_iv;
    private ImageView taptap_iv;
    private ImageView douyin_iv;

    private final LoginDialog mLoginDialog;
    private AccountPresenter presenter;

    public AccountRegisterLayout(Context context, LoginDialog loginDialog) {
        super(context);
        mLoginDialog = loginDialog;
    }

    @Override
    protected void initView() {
        // Layout and view ids are looked up by resource name through LayoutUtil rather than
        // through R constants. setContentView replaces whatever screen the dialog showed before,
        // so every findViewById below must run against this freshly inflated view.
        View view = LayoutInflater.from(mCtx).inflate(LayoutUtil.getIdByName("tzsdk_login_register_view", "layout", mCtx), null);
        mLoginDialog.setContentView(view);
        iv_back = view.findViewById(LayoutUtil.getIdByName("iv_back", "id", mCtx));
        edit_account = view.findViewById(LayoutUtil.getIdByName("edit_account", "id", mCtx));
        edit_pwd = view.findViewById(LayoutUtil.getIdByName("edit_pwd", "id", mCtx));
        pwd_hide = view.findViewById(LayoutUtil.getIdByName("pwd_hide", "id", mCtx));
        privacy_ck = view.findViewById(LayoutUtil.getIdByName("privacy_ck", "id", mCtx));
        account_agreement = view.findViewById(LayoutUtil.getIdByName("tv_account_xieyi", "id", mCtx));
        privacy_agreement = view.findViewById(LayoutUtil.getIdByName("tv_yinsi_xieyi", "id", mCtx));
        kids_agreement = view.findViewById(LayoutUtil.getIdByName("tv_kids_xieyi", "id", mCtx));
        reg_bt = view.findViewById(LayoutUtil.getIdByName("reg_bt", "id", mCtx));
        account_login = view.findViewById(LayoutUtil.getIdByName("account_login", "id", mCtx));
        third_login_layout = view.findViewById(LayoutUtil.getIdByName("third_login_layout", "id", mCtx));
        wechat_iv = view.findViewById(LayoutUtil.getIdByName("wechat_iv", "id", mCtx));
        taptap_iv = view.findViewById(LayoutUtil.getIdByName("taptap_iv", "id", mCtx));
        douyin_iv = view.findViewById(LayoutUtil.getIdByName("douyin_iv", "id", mCtx));

        // setFilters replaces any filters the account field already had with ChineseInputFilter
        // alone, while the password field is set up by EditTextInputFilter.inputFilter16.
        EditTextInputFilter.inputFilter16(edit_pwd);
        edit_account.setFilters(new InputFilter[]{new ChineseInputFilter()});

        // Every clickable view shares this one listener, and onClick tells them apart by
        // reference.
        iv_back.setOnClickListener(this);
        account_agreement.setOnClickListener(this);
        privacy_agreement.setOnClickListener(this);
        kids_agreement.setOnClickListener(this);
        pwd_hide.setOnClickListener(this);
        reg_bt.setOnClickListener(this);
        account_login.setOnClickListener(this);
        wechat_iv.setOnClickListener(this);
        taptap_iv.setOnClickListener(this);
        douyin_iv.setOnClickListener(this);
        // The screen opens with the password masked, and pwdHide is set to true to match the hide
        // icon.
        edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pwd_hide.setBackgroundResource(LayoutUtil.getIdByName("tzsdk_login_pwd_hide", "drawable", mCtx));
        pwdHide = true;
        // The kids-agreement link is hidden when no child agreement URL is configured, whether
        // that value is null or empty.
        if (TextUtils.isEmpty(Global.getInstance().getChild_agreement_url())) {
            kids_agreement.setVisibility(View.GONE);
        }
        AppUtils.setAgreementCheckBox(mLoginDialog.getContext(), privacy_ck, "accountReg");

        // With an empty list the whole third-login row is hidden. Otherwise "weixin" or
        // "weixin_pop" reveals the WeChat icon, and "taptap" reveals the TapTap icon only when
        // isTapLoginEnable also returns true. Any other value changes nothing.
        if(Global.getInstance().getThirdLoginMethods().length() == 0){
            third_login_layout.setVisibility(View.GONE);
        } else {
            third_login_layout.setVisibility(View.VISIBLE);
            JSONArray thirdLoginMethods = Global.getInstance().getThirdLoginMethods();
            for (int i = 0; i < thirdLoginMethods.length(); i++) {
                try {
                    // An entry that cannot be read as a string only prints a stack trace, and the
                    // loop goes on to the next index.
                    String loginMethod = thirdLoginMethods.getString(i);
                    if(loginMethod.equals("weixin") || loginMethod.equals("weixin_pop")){
                        wechat_iv.setVisibility(View.VISIBLE);
                    } else if(loginMethod.equals("taptap")){
                        if(LoginManager.getInstance().isTapLoginEnable(mCtx)){
                            taptap_iv.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        //打开账号注册界面日志
        TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 861, "");
    }

    @Override
    protected void initPresenter() {
        // A new presenter is created and attached to this layout, and every request it runs
        // reports back through onPresentError or onPresentSuccess.
        presenter = new AccountPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the account_login link both return to the account-login screen.
        if (v == iv_back) {
            mLoginDialog.showAccountLoginLayout();
        } else if (v == pwd_hide) {
            // HideReturnsTransformationMethod shows the text in plain form and
            // PasswordTransformationMethod masks it. Each branch also swaps the icon and the flag
            // so all three change together.
            if (pwdHide) {
                edit_pwd.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                pwd_hide.setBackgroundResource(LayoutUtil.getIdByName("tzsdk_login_pwd_show", "drawable", mCtx));
                pwdHide = false;
            } else {
                edit_pwd.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                pwd_hide.setBackgroundResource(LayoutUtil.getIdByName("tzsdk_login_pwd_hide", "drawable", mCtx));
                pwdHide = true;
            }
            // Swapping the transformation can move the caret, so it is put back at the end of the
            // current text.
            edit_pwd.setSelection(edit_pwd.getText().toString().length());
        } else if (v == reg_bt) {
            // Both fields are trimmed first, so "  abc  " is sent as "abc". The checks run in a
            // fixed order: both empty, then account, then password, then agreement. The first one
            // that fails shows its toast and returns, so an empty account with password "123456"
            // gets only the account message.
            String loginAccount = edit_account.getText().toString().trim();
            String pwd = edit_pwd.getText().toString().trim();
            if(TextUtils.isEmpty(loginAccount)&& TextUtils.isEmpty(pwd)){
                ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "请先输入账号和密码[1003]",true);
                return;
            }
            if(TextUtils.isEmpty(loginAccount)){
                ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "请输入6-16位账号[1004]",true);
                return;
            }
            if(TextUtils.isEmpty(pwd)){
                ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "请输入6-16位密码[1005]",true);
                return;
            }
            if(!privacy_ck.isChecked()){
                ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "请阅读并同意相关协议和政策条款[1001]",true);
                return;
            }
            // The loading indicator shown here is dismissed at the start of both presenter
            // callbacks. The account text is logged before the request is sent.
            showLoading();
            //账号注册
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 827, loginAccount);
            presenter.doRegister(loginAccount, pwd);
        } else if (v == account_login) {
            mLoginDialog.showAccountLoginLayout();
        } else if (v == account_agreement) {
            // Each agreement link logs its configured URL and then opens that same URL through
            // showProtocol.
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 871, Global.getInstance().getRegister_agreement_url());
            mLoginDialog.showProtocol(Global.getInstance().getRegister_agreement_url());
        } else if (v == privacy_agreement) {
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 872, Global.getInstance().getPrivacy_agreement_url());
            mLoginDialog.showProtocol(Global.getInstance().getPrivacy_agreement_url());
        } else if (v == kids_agreement) {
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 873, Global.getInstance().getChild_agreement_url());
            mLoginDialog.showProtocol(Global.getInstance().getChild_agreement_url());
        } else if (v == wechat_iv) {
            // The click is logged before the agreement check, so it is recorded even when the
            // toast rejects it. Each list entry is then handled on its own: "weixin" starts the
            // WxLoginPlugin login, and "weixin_pop" opens a FallbackDownloadDialog. If both
            // entries are present, both actions run.
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 10, "");
            if(!privacy_ck.isChecked()){
                ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "请阅读并同意相关协议和政策条款[1001]",true);
                return;
            }
            JSONArray thirdLoginMethods = Global.getInstance().getThirdLoginMethods();
            for (int i = 0; i < thirdLoginMethods.length(); i++) {
                try {
                    String loginMethod = thirdLoginMethods.getString(i);
                    if(loginMethod.equals("weixin")){
                        WxLoginPlugin.getInstance().login(new TzCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                // The string from the WeChat plugin goes to the presenter, which
                                // answers with the WX_LOGIN tag.
                                presenter.wxLogin(data);
                            }

                            @Override
                            public void onFail(int code, String error) {
                                ToastUtils.showToast(mLoginDialog.getContext(), error, true);
                            }
                        });
                    } else if(loginMethod.equals("weixin_pop")){
                        new FallbackDownloadDialog(mLoginDialog.getOwnerActivity()).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (v == taptap_iv) {
            // After the agreement check, the dialog's loading indicator is shown before the enable
            // check. The TapTap login itself starts only when isTapLoginEnable returns true for
            // the owner activity.
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 11, "");
            if(!privacy_ck.isChecked()){
                ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "请阅读并同意相关协议和政策条款[1001]",true);
                return;
            }
            mLoginDialog.showLoading();
            if(LoginManager.getInstance().isTapLoginEnable(mLoginDialog.getOwnerActivity())){
                TapTapSdk.getInstance().login(mLoginDialog.getOwnerActivity(), new TzCallback<String>() {
                    @Override
                    public void onSuccess(String userinfo) {
                        // The kid and mac_key fields are read with optString, so a missing key
                        // yields an empty string rather than an exception. Only a payload that is
                        // not a JSON object reaches the catch, which logs the error and shows a
                        // toast.
                        try {
                            JSONObject jsonObject = new JSONObject(userinfo);
                            String kid = jsonObject.optString("kid");
                            String macKey = jsonObject.optString("mac_key");
                            presenter.tapLogin(kid, macKey);
                        } catch (JSONException e) {
                            LogUtils.e(e.getMessage());
                            ToastUtils.showToast(mLoginDialog.getContext(), "解析tap登录数据失败", true);
                        }
                    }

                    @Override
                    public void onFail(int code, String error) {
                        // The error text is shown only for code -1. Every failure, whatever its
                        // code, redraws the registration screen.
                        if(code == -1){
                            ToastUtils.showToast(mLoginDialog.getContext(), error, true);
                        }
                        mLoginDialog.showAccountRegisterLayout();
                    }
                });
            }
        }
    }

    @Override
    public void onPresentError(int requestTag, String msg) {
        // The loading indicator is dismissed first. A failed registration also logs its message,
        // and a failed TapTap login redraws this screen. Every tag, including ones not matched
        // here, then goes to handleLoginFail.
        dismissLoading();
        if (requestTag == AccountPresenter.Task.ACCOUNT_REG.ordinal()) {
            //账号注册失败
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 829, msg);
        } else if(requestTag == AccountPresenter.Task.TAP_LOGIN.ordinal()){
            mLoginDialog.showAccountRegisterLayout();
        }
        LoginManager.getInstance().handleLoginFail(mLoginDialog.getContext(), msg);
    }

    @Override
    public void onPresentSuccess(int requestTag, ResponseData responseData) {
        // Registration, WeChat and TapTap success each pass the response data to getUserInfo and
        // then close the dialog. Registration also logs that data, and WeChat records this
        // layout's name through setWxLoginUI. Any other tag only dismisses the loading indicator.
        dismissLoading();
        if (requestTag == AccountPresenter.Task.ACCOUNT_REG.ordinal()) {
            //账号注册成功
            LoginManager.getInstance().getUserInfo(mLoginDialog.getOwnerActivity(), responseData.getData());
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 828, responseData.getData());
            mLoginDialog.dismiss();
        }  else if (requestTag == AccountPresenter.Task.WX_LOGIN.ordinal()) {
            Global.getInstance().setWxLoginUI("AccountRegisterLayout");
            LoginManager.getInstance().getUserInfo(mLoginDialog.getOwnerActivity(), responseData.getData());
            mLoginDialog.dismiss();
        } else if(requestTag == AccountPresenter.Task.TAP_LOGIN.ordinal()){
            LoginManager.getInstance().getUserInfo(mLoginDialog.getOwnerActivity(), responseData.getData());
            mLoginDialog.dismiss();
        }
    }
}
