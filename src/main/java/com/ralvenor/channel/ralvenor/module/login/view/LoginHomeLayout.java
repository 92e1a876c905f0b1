/*
 * Runs the phone-number login home screen inside the login dialog, and every control goes through
 * one onClick handler. initView inflates the root once and then reuses it, and sets what is
 * visible from Global settings: the account link, the back button, the kids agreement link and the
 * third-party icons. A valid phone number plus a ticked agreement box sends PhoneSmsPresenter to
 * request an SMS code. WeChat and TapTap logins fetch credentials from their plugins and hand them
 * to the same presenter. Results come back in onPresentSuccess and onPresentError, keyed by task
 * ordinal, and these write phoneNum and limit_second into the dialog's shared bundle or pass login
 * data to LoginManager.
 */
package com.ralvenor.channel.ralvenor.module.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.ralvenor.channel.ralvenor.module.GameSDKDataConfig;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.channel.ralvenor.module.login.LoginDialog;
import com.ralvenor.channel.ralvenor.module.login.LoginManager;
import com.ralvenor.channel.ralvenor.module.login.presenter.PhoneSmsPresenter;
import com.ralvenor.channel.ralvenor.plugin.alilogin.aliphonenumberlogin.AliOauthLoginPlugin;
import com.ralvenor.channel.ralvenor.plugin.wxlogin.WxLoginPlugin;
import com.ralvenor.common.channel.utils.AccountUtils;
import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.channel.ralvenor.utils.EditTextInputFilter;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.utils.ToastUtils;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.plugin.TapTapSdk;
import com.ralvenor.common.utils.ChannelUtils;
import com.ralvenor.common.utils.LayoutUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHomeLayout extends BaseLayout{
	
	private PhoneSmsPresenter mPresenter;
	private ImageView iv_back;
	private EditText edit_phone;
	private CheckBox privacy_ck;
	private TextView account_login,account_agreement,privacy_agreement,kids_agreement;
	private Button next_bt;
	/**
	 * Set only after the next button passes validation, so onPresentSuccess still has the number
	 * when the asynchronous SMS request returns.
	 */
	private String phoneNum;
	private ImageView clean_img;
	private View third_login_layout;
	private ImageView wechat_iv,taptap_iv;
	private ImageView douyin_iv;
	private View loginHomeView;
	/**
	 * Host dialog that supplies the content view, the shared bundle, the owner activity and the
	 * navigation between login screens.
	 */
	private final LoginDialog mLoginDialog;

	public LoginHomeLayout(Context ctx, LoginDialog loginDialog)
	{
		super(ctx);
		this.mLoginDialog=loginDialog;
	}

	@Override
	protected void initView() {
		// Inflated only on the first call; later calls put the same view object, with whatever it
		// already holds, back into the dialog.
		if (loginHomeView==null){
			loginHomeView = LayoutInflater.from(mCtx).inflate(LayoutUtil.getIdByName("tzsdk_login_home_view", "layout", mCtx),null);
		}
		mLoginDialog.setContentView(loginHomeView);
		iv_back= loginHomeView.findViewById(LayoutUtil.getIdByName("iv_back", "id", mCtx));
		edit_phone = loginHomeView.findViewById(LayoutUtil.getIdByName("edit_phone", "id", mCtx));
		privacy_ck = loginHomeView.findViewById(LayoutUtil.getIdByName("privacy_ck", "id", mCtx));
		account_agreement = loginHomeView.findViewById(LayoutUtil.getIdByName("tv_account_xieyi", "id", mCtx));
		privacy_agreement = loginHomeView.findViewById(LayoutUtil.getIdByName("tv_yinsi_xieyi", "id", mCtx));
		kids_agreement = loginHomeView.findViewById(LayoutUtil.getIdByName("tv_kids_xieyi", "id", mCtx));
		next_bt = loginHomeView.findViewById(LayoutUtil.getIdByName("tz_next", "id", mCtx));
		account_login = loginHomeView.findViewById(LayoutUtil.getIdByName("account_login", "id", mCtx));
		// When view status is 1 the link invites registration instead, matching the onClick branch
		// that opens the register layout in that state.
		if(Global.getInstance().getViewStatus() == 1){
			account_login.setText("手机不在身边？可使用帐号注册");
		}
		clean_img = loginHomeView.findViewById(LayoutUtil.getIdByName("clean_img", "id", mCtx));

		third_login_layout = loginHomeView.findViewById(LayoutUtil.getIdByName("third_login_layout", "id", mCtx));
		wechat_iv = loginHomeView.findViewById(LayoutUtil.getIdByName("wechat_iv", "id", mCtx));
		taptap_iv = loginHomeView.findViewById(LayoutUtil.getIdByName("taptap_iv", "id", mCtx));
		douyin_iv = loginHomeView.findViewById(LayoutUtil.getIdByName("douyin_iv", "id", mCtx));

		EditTextInputFilter.inputFilter11(edit_phone);

		edit_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field has text. Tapping it empties the
				// field, which runs this watcher again and hides the icon.
				if(s.length() == 0){
					clean_img.setVisibility(View.GONE);
				}else{
					clean_img.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		// Every listener is this class, and onClick picks the branch by comparing view identity.
		iv_back.setOnClickListener(this);
		next_bt.setOnClickListener(this);
		account_login.setOnClickListener(this);
		account_agreement.setOnClickListener(this);
		privacy_agreement.setOnClickListener(this);
		kids_agreement.setOnClickListener(this);
		clean_img.setOnClickListener(this);
		wechat_iv.setOnClickListener(this);
		taptap_iv.setOnClickListener(this);
		douyin_iv.setOnClickListener(this);
		
		// With no child agreement URL configured the link is hidden, so its click branch cannot
		// pass an empty URL to showProtocol.
		if(TextUtils.isEmpty(Global.getInstance().getChild_agreement_url())){
			kids_agreement.setVisibility(View.GONE);
		}
		
		// The account link shows only when accpwd status is exactly 1; any other value hides it.
		if(Global.getInstance().getAccpwd_status() == 1){
			account_login.setVisibility(View.VISIBLE);
		}else{
			account_login.setVisibility(View.GONE);
		}
		
		///显示返回键
		if(AccountUtils.haveAccount(this.mLoginDialog.getContext()) || AliOauthLoginPlugin.getInstance().isInitSuccess()){
			iv_back.setVisibility(View.VISIBLE);
		}else {
			iv_back.setVisibility(View.GONE);
		}

		//第三方登录
		if(Global.getInstance().getThirdLoginMethods().length() == 0){
			third_login_layout.setVisibility(View.GONE);
		}else {
			third_login_layout.setVisibility(View.VISIBLE);
			JSONArray jsonArray = Global.getInstance().getThirdLoginMethods();
			for (int i = 0;i<jsonArray.length();i++){
				try {
					String data = jsonArray.getString(i);
					if(data.equals("weixin") || data.equals("weixin_pop")){
						wechat_iv.setVisibility(View.VISIBLE);
					}else if(data.equals("taptap")){
						if(LoginManager.getInstance().isTapLoginEnable(mCtx)){
							taptap_iv.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		AppUtils.setAgreementCheckBox(mLoginDialog.getContext(), privacy_ck,"homeLogin");
		TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 860,"");

	}

	@Override
	protected void initPresenter() {
		// Attaching this view makes the presenter's results arrive in onPresentSuccess and
		// onPresentError below.
		mPresenter = new PhoneSmsPresenter();
		mPresenter.attachView(this);
	}

	@Override
	public void onClick(View v) {
		// Dismisses, clears the auto-login flag for the owner activity, then asks the channel API
		// to start its login again. Exceptions from that call are only printed.
		if(v == iv_back){
			mLoginDialog.dismiss();
			GameSDKDataConfig.setIsAutoLogin(mLoginDialog.getOwnerActivity(), false);
			try {
				ChannelUtils.getChannelApi(mLoginDialog.getOwnerActivity()).login(mLoginDialog.getOwnerActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(v == next_bt){
			// Checks run in order, and the first failure toasts and returns: empty, length not 11,
			// not starting with "1", then the agreement box. For example "23800000000" has 11
			// characters but fails the prefix check. Surrounding spaces are trimmed first.
			String phone = edit_phone.getText().toString().trim();
			if(phone.length() == 0){
				ToastUtils.showToast(this.mLoginDialog.getOwnerActivity(), "请输入11位手机号[1002]",true);
				return;
			}else if(phone.length() != 11){
				ToastUtils.showToast(this.mLoginDialog.getOwnerActivity(), "请输入正确格式的手机号[1016]",true);
				return;
			}else if(!phone.startsWith("1")){
				ToastUtils.showToast(this.mLoginDialog.getOwnerActivity(), "请输入正确格式的手机号[1016]",true);
				return;
			}

			if(!privacy_ck.isChecked()){
				ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "请阅读并同意相关协议和政策条款[1001]",true);
				return;
			}
			this.phoneNum=phone;
			TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 15, this.phoneNum);
			mPresenter.getVCode(phoneNum);
		}else if(v == account_login){
			// Same view-status test as in initView, so the link's text and its destination agree.
			if(Global.getInstance().getViewStatus() == 1){
				TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 8, "");
				mLoginDialog.showAccountRegisterLayout();
			}else{
				TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 910, "");
				mLoginDialog.showAccountLoginLayout();
			}
		}else if(v == account_agreement){
			TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 871, Global.getInstance().getRegister_agreement_url());
			mLoginDialog.showProtocol(Global.getInstance().getRegister_agreement_url());
		}else if(v == privacy_agreement){	
			TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 872, Global.getInstance().getPrivacy_agreement_url());
			mLoginDialog.showProtocol(Global.getInstance().getPrivacy_agreement_url());
		}else if(v == kids_agreement){
			TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 873, Global.getInstance().getChild_agreement_url());
			mLoginDialog.showProtocol(Global.getInstance().getChild_agreement_url());
		}else if(v == clean_img){
			// Emptying the text fires afterTextChanged, which hides this clear icon.
			edit_phone.setText("");
		} else if (v == wechat_iv) {
			// The event is logged before the agreement check, so taps blocked by the unchecked box
			// are still reported.
			TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 10, "");
			if(!privacy_ck.isChecked()){
				ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "请阅读并同意相关协议和政策条款[1001]",true);
				return;
			}
			// Acts on every configured entry: "weixin" starts the WeChat plugin login and passes
			// its success string to presenter.wxLogin, while "weixin_pop" opens a
			// FallbackDownloadDialog.
			JSONArray jsonArray = Global.getInstance().getThirdLoginMethods();
			for (int i = 0;i<jsonArray.length();i++){
				try {
					String data = jsonArray.getString(i);
					if(data.equals("weixin")){
						WxLoginPlugin.getInstance().login(new TzCallback<String>() {
							@Override
							public void onSuccess(String s) {
								mPresenter.wxLogin(s);
							}

							@Override
							public void onFail(int i, String msg) {
								// A plugin failure only shows its message; the dialog stays on
								// this screen.
								ToastUtils.showToast(mLoginDialog.getContext(),msg,true);
							}
						});
					}else if(data.equals("weixin_pop")){
						FallbackDownloadDialog dialog = new FallbackDownloadDialog(mLoginDialog.getOwnerActivity());
						dialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if(v == taptap_iv){
			TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 11, "");
			if(!privacy_ck.isChecked()){
				ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "请阅读并同意相关协议和政策条款[1001]",true);
				return;
			}

			// Loading is shown first; the TapTap login itself runs only if tap login is enabled
			// for the owner activity.
			mLoginDialog.showLoading();
			if(LoginManager.getInstance().isTapLoginEnable(mLoginDialog.getOwnerActivity())){
				TapTapSdk.getInstance().login(mLoginDialog.getOwnerActivity(), new TzCallback<String>() {
					@Override
					public void onSuccess(String s) {
						// s is a JSON object carrying "kid" and "mac_key"
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(s);
							// optString returns "" for a missing key, so absent fields reach
							// tapLogin as empty strings. Only text that is not valid JSON reaches
							// the catch.
							String kid = jsonObject.optString("kid");
							String macKey = jsonObject.optString("mac_key");
							mPresenter.tapLogin(kid,macKey);
						} catch (JSONException e) {
							LogUtils.e(e.getMessage());
							ToastUtils.showToast(mLoginDialog.getContext(),"解析tap登录数据失败",true);
						}
					}

					@Override
					public void onFail(int i, String msg) {
						// The message is shown only for code -1, but every failure re-shows the
						// home layout.
						if (i == -1){
							ToastUtils.showToast(mLoginDialog.getContext(),msg,true);
						}
						mLoginDialog.showLoginHomeLayout();
					}
				});
			}
		}
	}

	@Override
	public void onPresentError(int task, String errMsg) {
		// Every error is shown; only the TAP_LOGIN task also re-shows the home layout.
		ToastUtils.showToast(mCtx,errMsg,true);
		if (task == PhoneSmsPresenter.Task.TAP_LOGIN.ordinal()){
			mLoginDialog.showLoginHomeLayout();
		}
	}


	@Override
	public void onPresentSuccess(int task, ResponseData data) {
		// Tasks arrive as ints and are matched against PhoneSmsPresenter.Task ordinals.
		if(task == PhoneSmsPresenter.Task.GET_VCODE.ordinal()){
			// Stored before the status check, so whichever branch opens the SMS screen finds the
			// number in the bundle.
			this.mLoginDialog.getBundle().putString("phoneNum", phoneNum);
			if(data.getStatus()==200){
				ToastUtils.showToast(mLoginDialog.getOwnerActivity(), "短信验证码已发送，请注意查收",false);
				// A successful send starts the SMS screen with a 60-second limit.
				this.mLoginDialog.getBundle().putLong("limit_second", 60);
				this.mLoginDialog.showPhoneSMSLoginLayout();

				TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 16, data.getData());

			}else{
				TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 17, data.getMsg());
				ToastUtils.showToast(mLoginDialog.getContext(), data.getMsg(), true);
				// For -7003 the server's data holds the remaining wait. For example
				// {"limit_second":45} stores 45 and opens the SMS screen. If parsing fails, the
				// error is printed and the user stays here.
				if(data.getStatus() == -7003){
					JSONObject obj;
					try {
						obj = new JSONObject(data.getData());
						long limit_second = obj.getInt("limit_second");
						this.mLoginDialog.getBundle().putLong("limit_second", limit_second);
						this.mLoginDialog.showPhoneSMSLoginLayout();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(data.getStatus() == 2005 || data.getStatus() == -7000){
					return;
				}else{
					this.mLoginDialog.showPhoneSMSLoginLayout();
				}
			}

		} else if (task == PhoneSmsPresenter.Task.WX_LOGIN.ordinal()) {
			// Marks this layout as the WeChat login UI in Global before handing the response data
			// to getUserInfo and closing the dialog.
			Global.getInstance().setWxLoginUI("LoginHomeLayout");
			LoginManager.getInstance().getUserInfo(this.mLoginDialog.getOwnerActivity(), data.getData());
			this.mLoginDialog.dismiss();
		}else if (task == PhoneSmsPresenter.Task.TAP_LOGIN.ordinal()){
			// TapTap success takes the same hand-off, without setting the WeChat UI marker.
			LoginManager.getInstance().getUserInfo(this.mLoginDialog.getOwnerActivity(), data.getData());
			this.mLoginDialog.dismiss();
		}
	}

}
