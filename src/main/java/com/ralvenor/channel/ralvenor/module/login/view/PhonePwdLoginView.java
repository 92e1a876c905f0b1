/*
 * Logs in with a password for the phone number that LoginHomeLayout stored as "phoneNum" in the
 * dialog bundle, sending it with the typed password through AccountPresenter. Success passes the
 * response data to LoginManager.getUserInfo and dismisses the dialog; failure logs and defers to
 * LoginManager.handleLoginFail. The screen also toggles password masking and navigates to SMS
 * login or customer service.
 */
package com.ralvenor.channel.ralvenor.module.login.view;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.channel.ralvenor.base.http.api.TZHttpManager;
import com.ralvenor.channel.ralvenor.base.view.BaseLayout;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.channel.ralvenor.module.login.LoginDialog;
import com.ralvenor.channel.ralvenor.module.login.LoginManager;
import com.ralvenor.channel.ralvenor.module.login.presenter.AccountPresenter;
import com.ralvenor.channel.ralvenor.utils.EditTextInputFilter;
import com.ralvenor.common.utils.ToastUtils;
import com.ralvenor.common.utils.LayoutUtil;

public class PhonePwdLoginView  extends BaseLayout{
	private AccountPresenter presenter;
	private EditText edit_pwd;
	private ImageView iv_back,pwd_hide;
	private Button login_bt;
	private TextView tv_vcode_login,kefu_tv,phone_tv;
	/**
	 * True while the password is masked; initView resets it to masked each time it runs.
	 */
	private boolean pwdHide;
	private View mRootView;
	private final LoginDialog mLoginDialog;


	public PhonePwdLoginView(LoginDialog loginDialog){
		super(loginDialog.tzContext);
		mLoginDialog=loginDialog;
	}

	@Override
	protected void initView() {

		// Inflated once, then reused on later calls.
		if (mRootView == null){
			mRootView = LayoutInflater.from(mCtx).inflate(LayoutUtil.getIdByName("tzsdk_login_phone_pwd_view", "layout", mCtx),null);
		}

		mLoginDialog.setContentView(mRootView);
		iv_back = mRootView.findViewById(LayoutUtil.getIdByName("iv_back", "id", mCtx));
		edit_pwd = mRootView.findViewById(LayoutUtil.getIdByName("edit_pwd", "id", mCtx));
		pwd_hide = mRootView.findViewById(LayoutUtil.getIdByName("pwd_hide", "id", mCtx));
		login_bt = mRootView.findViewById(LayoutUtil.getIdByName("login_bt", "id", mCtx));
		tv_vcode_login = mRootView.findViewById(LayoutUtil.getIdByName("tv_vcode_login", "id", mCtx));
		kefu_tv = mRootView.findViewById(LayoutUtil.getIdByName("kefu_tv", "id", mCtx));
		phone_tv = mRootView.findViewById(LayoutUtil.getIdByName("phone_tv", "id", mCtx));
	
		 EditTextInputFilter.inputFilter16(edit_pwd);
	
		iv_back.setOnClickListener(this);
		pwd_hide.setOnClickListener(this);
		login_bt.setOnClickListener(this);
		tv_vcode_login.setOnClickListener(this);
		kefu_tv.setOnClickListener(this);
		
		// Every initView starts masked with the hide icon, consistent with pwdHide being set to
		// true.
		edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		pwd_hide.setBackgroundResource(LayoutUtil.getIdByName("tzsdk_login_pwd_hide", "drawable", mCtx));
		pwdHide = true;
		// A kf setting of 0 hides the line_v and kefu_lin views.
		if(Global.getInstance().getXfq_kf() == 0){
			mRootView.findViewById(LayoutUtil.getIdByName("line_v", "id", mCtx)).setVisibility(View.GONE);
			mRootView.findViewById(LayoutUtil.getIdByName("kefu_lin", "id", mCtx)).setVisibility(View.GONE);
		}
	}

	@Override
	protected void initPresenter() {
		presenter = new AccountPresenter();
		presenter.attachView(this);
	}

	@Override
	public void onClick(View v) {
		if(v == iv_back){
			mLoginDialog.showPhoneSMSLoginLayout();
		}else if(v == pwd_hide){
			// Each tap swaps the transformation method and icon and flips pwdHide, so the three
			// always change together.
			if(pwdHide){
				edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				pwd_hide.setBackgroundResource(LayoutUtil.getIdByName("tzsdk_login_pwd_show", "drawable", mCtx));
				pwdHide = false;
			}else{
				edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				pwd_hide.setBackgroundResource(LayoutUtil.getIdByName("tzsdk_login_pwd_hide", "drawable", mCtx));
				pwdHide = true;
			}
			// Puts the cursor back at the end of the text after the display mode changes.
			edit_pwd.setSelection(edit_pwd.getText().toString().length());
		}else if(v == login_bt){
			String pwd = edit_pwd.getText().toString().trim();
			// After trimming, only an empty password is rejected here; a password of spaces alone
			// counts as empty.
			if(TextUtils.isEmpty(pwd)){
				ToastUtils.showToast(mLoginDialog.getContext(), "请输入6-16位密码[1005]", true);
				return;
			}

			// LoginHomeLayout wrote this value into the same dialog bundle before this screen was
			// reached.
			String phone = mLoginDialog.getBundle().getString("phoneNum");
			TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 913, phone);
			presenter.doPhonePwdLogin(phone, pwd);
		}else if(v == tv_vcode_login){
			mLoginDialog.showPhoneSMSLoginLayout();
		}else if(v == kefu_tv){
			mLoginDialog.showKfLayout();
			// Records this screen, as a LayoutBeforeCS ordinal, as the one that opened customer
			// service.
			mLoginDialog.getBundle().putInt("layout_before_cd", CustomerServiceLayout.LayoutBeforeCS.PhonePwdLoginView.ordinal());
		}
	}
	
	@Override
	public void onPresentError(int task, String errMsg) {
		// The task is ignored: any error is logged with its message and handed to handleLoginFail.
		TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 915, errMsg);
		LoginManager.getInstance().handleLoginFail(mLoginDialog.getContext(), errMsg);
	}

	@Override
	public void onPresentSuccess(int task, ResponseData data) {
		// Every success takes the same path, whatever the task value.
		TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 914, data.getData());
		LoginManager.getInstance().getUserInfo(mLoginDialog.getOwnerActivity(), data.getData());
		mLoginDialog.dismiss();
	}
}
