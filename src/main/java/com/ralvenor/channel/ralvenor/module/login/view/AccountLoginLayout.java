/*
 * The account-and-password login screen of a login dialog: it inflates its layout into the dialog,
 * routes clicks on its controls to one handler, and shows or hides the register link, the kids
 * agreement and the third-party login icons from values held in Global. Clicks check the input and
 * the agreement checkbox, then hand off to AccountPresenter (doLogin, wxLogin, tapLogin) or to the
 * WeChat and TapTap login plugins. The presenter reports back through onPresentSuccess and
 * onPresentError, keyed by the ordinal of an AccountPresenter.Task. onClick compares the clicked
 * view against fields that initView assigns, so initView must run before any click is handled.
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
import android.widget.LinearLayout;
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

public class AccountLoginLayout extends BaseLayout {

    private ImageView iv_back;
    private EditText edit_account;
    private EditText edit_pwd;
    private ImageView pwd_hide;
    /**
     * True while the password is masked; onClick flips it together with the transformation method
     * and the eye icon, so all three must change together.
     */
    private boolean pwdHide;
    private AccountPresenter presenter;
    private TextView tv_username_register;
    private TextView find_pwd;
    private Button login_bt;
    private TextView account_agreement;
    private TextView privacy_agreement;
    private TextView kids_agreement;
    private CheckBox privacy_ck;
    /**
     * Host dialog: the source of the context and owner activity for toasts, and the object that
     * switches between login layouts.
     */
    private final LoginDialog mLoginDialog;
    private ImageView wechat_iv;
    private ImageView taptap_iv;
    private ImageView douyin_iv;
    private View third_login_layout;
    private LinearLayout ly_username_register;

    public AccountLoginLayout(Context mCtx, LoginDialog loginDialog) {
        super(mCtx);
        mLoginDialog = loginDialog;
    }

    @Override
    protected void initView() {
        // Layout and view IDs are resolved by resource name at runtime through LayoutUtil, so the
        // names used here must match the resources exactly.
        View view = LayoutInflater.from(mCtx).inflate(LayoutUtil.getIdByName("tzsdk_login_account_view", "layout", mCtx), null);
        // The inflated view becomes the dialog's content, replacing whatever layout the dialog
        // showed before.
        mLoginDialog.setContentView(view);
        iv_back = view.findViewById(LayoutUtil.getIdByName("iv_back", "id", mCtx));
        edit_account = view.findViewById(LayoutUtil.getIdByName("edit_account", "id", mCtx));
        edit_pwd = view.findViewById(LayoutUtil.getIdByName("edit_pwd", "id", mCtx));
        pwd_hide = view.findViewById(LayoutUtil.getIdByName("pwd_hide", "id", mCtx));
        privacy_ck = view.findViewById(LayoutUtil.getIdByName("privacy_ck", "id", mCtx));
        account_agreement = view.findViewById(LayoutUtil.getIdByName("tv_account_xieyi", "id", mCtx));
        privacy_agreement = view.findViewById(LayoutUtil.getIdByName("tv_yinsi_xieyi", "id", mCtx));
        kids_agreement = view.findViewById(LayoutUtil.getIdByName("tv_kids_xieyi", "id", mCtx));
        login_bt = view.findViewById(LayoutUtil.getIdByName("login_bt", "id", mCtx));
        tv_username_register = view.findViewById(LayoutUtil.getIdByName("tv_username_register", "id", mCtx));
        find_pwd = view.findViewById(LayoutUtil.getIdByName("find_pwd", "id", mCtx));
        ly_username_register = view.findViewById(LayoutUtil.getIdByName("ly_username_register","id",mCtx));
        third_login_layout = view.findViewById(LayoutUtil.getIdByName("third_login_layout","id",mCtx));
        wechat_iv = view.findViewById(LayoutUtil.getIdByName("wechat_iv","id",mCtx));
        taptap_iv = view.findViewById(LayoutUtil.getIdByName("taptap_iv","id",mCtx));
        douyin_iv = view.findViewById(LayoutUtil.getIdByName("douyin_iv","id",mCtx));
        EditTextInputFilter.inputFilter16(edit_pwd);
        // setFilters replaces any filters already set on the account field, leaving
        // ChineseInputFilter as its only filter.
        edit_account.setFilters(new InputFilter[]{new ChineseInputFilter()});

        iv_back.setOnClickListener(this);
        account_agreement.setOnClickListener(this);
        privacy_agreement.setOnClickListener(this);
        kids_agreement.setOnClickListener(this);
        pwd_hide.setOnClickListener(this);
        login_bt.setOnClickListener(this);
        tv_username_register.setOnClickListener(this);
        find_pwd.setOnClickListener(this);
        wechat_iv.setOnClickListener(this);
        taptap_iv.setOnClickListener(this);
        douyin_iv.setOnClickListener(this);

        // The screen starts with the password masked, which matches pwdHide = true and the hide
        // icon.
        edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pwd_hide.setBackgroundResource(LayoutUtil.getIdByName("tzsdk_login_pwd_hide", "drawable", mCtx));
        pwdHide = true;

        // TextUtils.isEmpty is true for both null and "", so either value hides the kids agreement
        // link.
        if(TextUtils.isEmpty(Global.getInstance().getChild_agreement_url())){
            kids_agreement.setVisibility(View.GONE);
        }

        // 注册开关：1开启，其他关闭
        if(Global.getInstance().getAccpwd_reg() == 1){
            tv_username_register.setVisibility(View.VISIBLE);
        } else {
            tv_username_register.setVisibility(View.GONE);
        }

        // An empty method list hides the whole third-party row. Otherwise each entry can only turn
        // icons on, and their default visibility comes from the layout. For example,
        // ["weixin","taptap"] with TapTap login disabled shows the row with only the WeChat icon.
        // douyin_iv is never made visible in this method, and unknown entries are ignored.
        if(Global.getInstance().getThirdLoginMethods().length() == 0){
            third_login_layout.setVisibility(View.GONE);
        } else {
            third_login_layout.setVisibility(View.VISIBLE);
            JSONArray array = Global.getInstance().getThirdLoginMethods();
            for (int i = 0; i < array.length(); i++) {
                try {
                    String loginType = array.getString(i);
                    if(loginType.equals("weixin") || loginType.equals("weixin_pop")){
                        wechat_iv.setVisibility(View.VISIBLE);
                    } else if(loginType.equals("taptap")){
                        if(LoginManager.getInstance().isTapLoginEnable(mCtx)) {
                            taptap_iv.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    // A failure to read one entry is printed, and the loop goes on to the next
                    // entry.
                    e.printStackTrace();
                }
            }
        }

        AppUtils.setAgreementCheckBox(mLoginDialog.getContext(),privacy_ck,"accountLogin");

    }

    @Override
    protected void initPresenter() {
        // Attaching this layout lets the presenter deliver results to onPresentSuccess and
        // onPresentError.
        presenter = new AccountPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onClick(View view) {
        // Each branch matches one clickable field by identity; a click on any other view does
        // nothing.
        if (view == iv_back) {
            mLoginDialog.showLoginHomeLayout();
        } else if (view == login_bt) {
            // 登陆
            String username = edit_account.getText().toString().trim();
            String password = edit_pwd.getText().toString().trim();
            // Inputs are trimmed, so whitespace counts as empty. Checks run in a fixed order: both
            // empty (1003), then account (1004), then password (1005), then the agreement (1001).
            // For example, account "  " with password "abc" gives 1004. Only emptiness is checked
            // here.
            if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
                ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "请先输入账号和密码[1003]", true);
                return;
            }
            if (TextUtils.isEmpty(username)) {
                ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "请输入6-16位账号[1004]", true);
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "请输入6-16位密码[1005]", true);
                return;
            }
            if(!privacy_ck.isChecked()){
                ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "请阅读并同意相关协议和政策条款[1001]", true);
                return;
            }
            // This loading indicator stays up until onPresentSuccess or onPresentError dismisses
            // it.
            showLoading();
            presenter.doLogin(username, password);
        } else if (view == pwd_hide) {
            // 切换显示密码
            if (pwdHide) {
                // HideReturnsTransformationMethod shows the password as plain text.
                edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwd_hide.setBackgroundResource(LayoutUtil.getIdByName("tzsdk_login_pwd_show", "drawable", mCtx));
                pwdHide = false;
            } else {
                edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwd_hide.setBackgroundResource(LayoutUtil.getIdByName("tzsdk_login_pwd_hide", "drawable", mCtx));
                pwdHide = true;
            }
            // Puts the cursor at the end of the current text after the toggle.
            edit_pwd.setSelection(edit_pwd.getText().toString().length());
        } else if (view == tv_username_register) {
            // 使用用户名 注册
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 8, "");
            mLoginDialog.showAccountRegisterLayout(); // 显示用户名注册框
        } else if (view == find_pwd) {
            // 找回密码
            mLoginDialog.showAccountCheckBindLayout();
        } else if (view == account_agreement) {
            // Each agreement link logs an event with its URL and then opens that URL in the
            // dialog's protocol view.
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(),871,Global.getInstance().getRegister_agreement_url());
            mLoginDialog.showProtocol(Global.getInstance().getRegister_agreement_url());
        } else if (view == privacy_agreement) {
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(),872,Global.getInstance().getPrivacy_agreement_url());
            mLoginDialog.showProtocol(Global.getInstance().getPrivacy_agreement_url());
        } else if (view == kids_agreement) {
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(),873,Global.getInstance().getChild_agreement_url());
            mLoginDialog.showProtocol(Global.getInstance().getChild_agreement_url());
        } else if (view == wechat_iv) {
            // 使用微信账号登录
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 10, "");
            if(!privacy_ck.isChecked()){
                ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "请阅读并同意相关协议和政策条款[1001]", true);
                return;
            }
            // Every configured entry is acted on. "weixin" starts WxLoginPlugin login and
            // "weixin_pop" opens FallbackDownloadDialog. If both appear, as in
            // ["weixin_pop","weixin"], the dialog is shown and the WeChat login also starts.
            JSONArray array = Global.getInstance().getThirdLoginMethods();
            for (int i = 0; i < array.length(); i++) {
                try {
                    String loginType = array.getString(i);
                    if(loginType.equals("weixin")){
                        WxLoginPlugin.getInstance().login(new TzCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                // The string from the WeChat plugin goes to the presenter, which
                                // then reports under WX_LOGIN. No loading indicator is shown on
                                // this path before the call.
                                presenter.wxLogin(s);
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                ToastUtils.showToast(mLoginDialog.getContext(), msg, true);
                            }
                        });
                    } else if(loginType.equals("weixin_pop")){
                        new FallbackDownloadDialog(mLoginDialog.getOwnerActivity()).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (view == taptap_iv) {
            // taptap账号登录
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 11, "");
            if(!privacy_ck.isChecked()){
                ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "请阅读并同意相关协议和政策条款[1001]", true);
                return;
            }
            // The dialog's own loading state is shown here, rather than this layout's showLoading.
            mLoginDialog.showLoading();
            if(LoginManager.getInstance().isTapLoginEnable(mLoginDialog.getOwnerActivity())){
                TapTapSdk.getInstance().login(mLoginDialog.getOwnerActivity(), new TzCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            // optString returns "" for a missing key, so kid or mac_key can reach
                            // tapLogin empty. Only malformed JSON reaches the catch.
                            JSONObject json = new JSONObject(data);
                            String kid = json.optString("kid");
                            String macKey = json.optString("mac_key");
                            presenter.tapLogin(kid, macKey);
                        } catch (JSONException e) {
                            LogUtils.e(e.getMessage());
                            ToastUtils.showToast(mLoginDialog.getContext(),"解析tap登录数据失败", true);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // A message is toasted only for code -1. Every failure returns to the
                        // account login layout.
                        if(code == -1) {
                            ToastUtils.showToast(mLoginDialog.getContext(),msg, true);
                        }
                        mLoginDialog.showAccountLoginLayout();
                    }
                });
            }
        }
    }

    @Override
    public void onPresentError(int task, String msg) {
        // Every error dismisses loading and passes the message to LoginManager. Only a TAP_LOGIN
        // error also puts the account login layout back.
        dismissLoading();
        LoginManager.getInstance().handleLoginFail(mLoginDialog.getContext(), msg);
        if(task == AccountPresenter.Task.TAP_LOGIN.ordinal()){
            mLoginDialog.showAccountLoginLayout();
        }
    }

    @Override
    public void onPresentSuccess(int task, ResponseData data) {
        dismissLoading();
        // Tasks are matched by Task ordinal. Each of the three success paths passes data.getData()
        // to getUserInfo and closes the dialog. For any other task, only the loading indicator is
        // dismissed.
        if(task == AccountPresenter.Task.ACCOUNT_LOGIN.ordinal()){
            LoginManager.getInstance().getUserInfo(mLoginDialog.getOwnerActivity(), data.getData());
            mLoginDialog.dismiss();
        } else if(task == AccountPresenter.Task.WX_LOGIN.ordinal()){
            // Only the WeChat path records which screen started the login, storing
            // "AccountLoginLayout" in Global before fetching user info.
            Global.getInstance().setWxLoginUI("AccountLoginLayout");
            LoginManager.getInstance().getUserInfo(mLoginDialog.getOwnerActivity(), data.getData());
            mLoginDialog.dismiss();
        } else if(task == AccountPresenter.Task.TAP_LOGIN.ordinal()){
            LoginManager.getInstance().getUserInfo(mLoginDialog.getOwnerActivity(), data.getData());
            mLoginDialog.dismiss();
        }
    }


}
