/*
 * Shows the first saved account on the login dialog's history screen, lets the user pick or delete
 * saved accounts from a drop-down, and logs in with the chosen one. initView inflates the layout
 * into the dialog, wires the clicks and calls setAccount, which loads the saved accounts and fills
 * the header views from the first entry. A pull-down click goes through selectAccount, which
 * reloads the list and builds the popup once through initPopWindows. The chosen account is kept in
 * selectAccountBean, which the popup callbacks and onClick share. The login button hands the
 * stored credentials to the presenter, whose success or error callback closes the dialog or shows
 * a toast.
 */
package com.ralvenor.common.channel.module.login.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.channel.ralvenor.base.view.BaseLayout;
import com.ralvenor.common.channel.entity.AccountAdapterListener;
import com.ralvenor.common.channel.entity.AccountBean;
import com.ralvenor.common.channel.entity.AccountPopAdapter;
import com.ralvenor.common.channel.module.login.LoginDialog;
import com.ralvenor.common.channel.module.login.LoginManager;
import com.ralvenor.common.channel.module.login.presenter.AccountPresenter;
import com.ralvenor.common.channel.utils.AccountUtils;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.SDKUtils;
import com.ralvenor.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * 登录布局
 */
public class LoginHistoryLayout extends BaseLayout {

	/**
	 * Created once, in initPopWindows, over accountList.
	 */
	private  AccountPopAdapter accountAdapter;

	private  LoginDialog mLoginDialog;//登录弹窗
	/**
	 * Both the adapter and the item-click handler index into this list; once it exists,
	 * selectAccount clears and refills it rather than assigning a new list.
	 */
	private  List<AccountBean> accountList;
	/**
	 * Null until the first pull-down click; after that it is reused and only shown or dismissed.
	 */
	private  PopupContainer accountSelectPop;
	private  ImageView iv_pull_down;

	private  TextView tv_username;
	private  TextView tv_cy;
	private  TextView tv_time;
	private  LinearLayout li_first_data;
	private  ImageView iv_type_icon;

	private  Button login_bt;
	private  TextView tv_login_other;
	/**
	 * Account the login button acts on; setAccount, a popup item click or deleting the current
	 * account sets it.
	 */
	private AccountBean selectAccountBean;
	private AccountPresenter presenter;
	private View mRootView;

	public LoginHistoryLayout(Context context, LoginDialog mLoginDialog) {
		super(context);
		this.mLoginDialog = mLoginDialog;
	}

	@Override
	protected void initView() {
		// The view tree is inflated only once, so a repeated initView puts the same root back into
		// the dialog.
		if (mRootView == null) {
			mRootView = LayoutInflater.from(mCtx).inflate(LayoutUtil.getIdByName("tzcomm_login_select_view", "layout", mCtx), null);
		}
		mLoginDialog.setContentView(mRootView);

		tv_username = mRootView.findViewById(LayoutUtil.getIdByName("tv_username", "id", mCtx));
		tv_time = mRootView.findViewById(LayoutUtil.getIdByName("tv_time", "id", mCtx));
		tv_cy = mRootView.findViewById(LayoutUtil.getIdByName("tv_cy", "id", mCtx));
		li_first_data = mRootView.findViewById(LayoutUtil.getIdByName("li_first_data", "id", mCtx));
		iv_type_icon = mRootView.findViewById(LayoutUtil.getIdByName("iv_type_icon", "id", mCtx));
		iv_pull_down = mRootView.findViewById(LayoutUtil.getIdByName("iv_pull_down", "id", mCtx));
		login_bt = mRootView.findViewById(LayoutUtil.getIdByName("login_bt", "id", mCtx));
		tv_login_other = mRootView.findViewById(LayoutUtil.getIdByName("tv_login_other", "id", mCtx));

		iv_pull_down.setOnClickListener(this);
		login_bt.setOnClickListener(this);
		tv_login_other.setOnClickListener(this);

		// The header views are passed in so the same filling code can target them.
		setAccount(tv_username, tv_time, iv_type_icon, tv_cy);
	}

	/**
	 * 展示上一次进入游戏的账号
	 * @param uname
	 * @param time
	 * @param iv_type_icon
	 */
	public void setAccount(TextView uname, TextView time, ImageView iv_type_icon, TextView tv_cy) {
		// A null result returns early and leaves the header views as the layout defines them.
		accountList = AccountUtils.getAccountsFromFile(mLoginDialog.getContext());
		if(accountList == null){
			return;
		}
		selectAccountBean = accountList.get(0);
		// The user name goes through SDKUtils.maskNumbers before display, and the login time goes
		// through friendlyTime.
		uname.setText(SDKUtils.maskNumbers(accountList.get(0).getUserName()));
		time.setText(SDKUtils.friendlyTime(accountList.get(0).getLoginTime()));
		// The marker is shown unconditionally here because the first entry is taken as the current
		// choice.
		tv_cy.setVisibility(View.VISIBLE);
		// An sdk type of exactly "phone" picks the phone icon; any other type gets the user icon.
		if(accountList.get(0).getSdkType().equals("phone"))
			iv_type_icon.setImageDrawable(this.mCtx.getResources().getDrawable(LayoutUtil.getIdByName("tzcomm_phone_icon_img", "drawable", mCtx)));
		else
			iv_type_icon.setImageDrawable(this.mCtx.getResources().getDrawable(LayoutUtil.getIdByName("tzcomm_user_icon_img", "drawable", mCtx)));

	}

	/**
	 * 选择账号-下拉列表
	 * @param uname
	 * @param time
	 * @param iv_type_icon
	 */

	public void selectAccount(final TextView uname, final TextView time, final ImageView iv_type_icon, final TextView tv_cy, final LinearLayout li_first_data){

		// The accounts are re-read from the file on every pull-down, so the list reflects the
		// latest saved state.
		List<AccountBean> accounts = AccountUtils.getAccountsFromFile(mLoginDialog.getContext());
		if(accounts == null)
			return;
		if(accountList == null){
			accountList = new ArrayList<>();
		}else{
			accountList.clear();
		}
		accountList.addAll(accounts);
		// Once the popup exists, each click toggles it: it drops down under li_first_data if
		// hidden and is dismissed if showing.
		if(accountSelectPop != null){
			if(!accountSelectPop.isShowing()){
				accountSelectPop.showAsDropDown(li_first_data);
			}else {
				accountSelectPop.dismiss();
			}
			return;
		}
		// On the first click the popup is built; a new popup is not yet showing, so the branch
		// below drops it down.
		initPopWindows(uname, time, iv_type_icon, tv_cy, li_first_data);
		if(!accountSelectPop.isShowing()){
			accountSelectPop.showAsDropDown(li_first_data);
		}else {
			accountSelectPop.dismiss();
		}
	}

	/**
	 * 切换账号回调
	 * @param uname
	 * @param time
	 * @param iv_type_icon
	 * @param li_first_data
	 */
	private void initPopWindows(final TextView uname, final TextView time, final ImageView iv_type_icon, final TextView tv_cy, final LinearLayout li_first_data) {
		// The popup width copies li_first_data's current laid-out width, so it lines up with the
		// header row.
		accountSelectPop = new PopupContainer(this.mCtx, li_first_data.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
		accountSelectPop.setFocusable(true);
		accountSelectPop.setOutsideTouchable(true);
		accountSelectPop.setBackgroundDrawable(new BitmapDrawable());

		accountAdapter = new AccountPopAdapter(mCtx, accountList, new AccountAdapterListener() {
			@Override
			public void delete(AccountBean accountBean) {
				// If the deleted account was the selected one, the selection falls back to
				// whatever sits at index 0 of accountList when the callback runs.
				if(selectAccountBean.getUserID().equals(accountBean.getUserID())){
					//删除的是当前选择用户
					selectAccountBean = accountList.get(0);
					uname.setText(SDKUtils.maskNumbers(accountList.get(0).getUserName()));
					time.setText(SDKUtils.friendlyTime(selectAccountBean.getLoginTime()));
					if(selectAccountBean.getSdkType().equals("phone"))
						iv_type_icon.setImageDrawable(mLoginDialog.getContext().getResources().getDrawable(LayoutUtil.getIdByName("tzcomm_phone_icon_img", "drawable", mCtx)));
					else
						iv_type_icon.setImageDrawable(mLoginDialog.getContext().getResources().getDrawable(LayoutUtil.getIdByName("tzcomm_user_icon_img", "drawable", mCtx)));
				}
				// The marker stays visible only if no account has a later login time than the
				// selection; ties keep it. Example: selection 100, others 100 and 90 → visible;
				// another at 120 → gone.
				boolean iscy = true;
				for(int i = 0 ; i< accountList.size();i++){
					//遍历用户列表，判断最新时间，给出是否切换选择
					long loginTime = accountList.get(i).getLoginTime();
					if(selectAccountBean.getLoginTime() < loginTime){
						iscy = false;
					}
				}
				if(iscy){
					tv_cy.setVisibility(View.VISIBLE);
				}else {
					tv_cy.setVisibility(View.GONE);
				}
			}

			@Override
			public void finish() {
				// Closes the popup before the dialog switches to the account login screen.
				if(accountSelectPop != null){
					accountSelectPop.dismiss();
				}
				mLoginDialog.showAccountLogin();
			}
		});
		ListView popListView = accountSelectPop.getDropDown();
		popListView.setAdapter(accountAdapter);
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if(accountSelectPop != null){
					accountSelectPop.dismiss();
				}
				// The clicked position is used directly as the index into accountList.
				selectAccountBean = accountList.get(i);
				uname.setText(SDKUtils.maskNumbers(accountList.get(i).getUserName()));
				time.setText(SDKUtils.friendlyTime(accountList.get(i).getLoginTime()));
				if(accountList.get(i).getSdkType().equals("phone"))
					iv_type_icon.setImageDrawable(mLoginDialog.getContext().getResources().getDrawable(LayoutUtil.getIdByName("tzcomm_phone_icon_img", "drawable", mCtx)));
				else
					iv_type_icon.setImageDrawable(mLoginDialog.getContext().getResources().getDrawable(LayoutUtil.getIdByName("tzcomm_user_icon_img", "drawable", mCtx)));
				// This is the same latest-login check that the delete callback applies, rerun for
				// the newly chosen account.
				boolean iscy = true;
				for(int m = 0 ; m< accountList.size();m++){
					//遍历用户列表，判断最新时间，给出是否切换选择
					long loginTime = accountList.get(m).getLoginTime();
					if(selectAccountBean.getLoginTime() < loginTime){
						iscy = false;
					}
				}
				if(iscy){
					tv_cy.setVisibility(View.VISIBLE);
				}else {
					tv_cy.setVisibility(View.GONE);
				}
			}
		});
		// Refreshes the list rows once the adapter is attached.
		accountAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initPresenter() {
		// The presenter is attached to this view so its results arrive in onPresentError and
		// onPresentSuccess.
		presenter = new AccountPresenter();
		presenter.attachView(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by comparing the view identity with the stored widgets.
		if(v == iv_pull_down){
			//展示下拉列表
			selectAccount(tv_username, tv_time, iv_type_icon, tv_cy, li_first_data);
		}else if(v == login_bt){
			//登录操作
			if(selectAccountBean.getSdkType().contains("account")){
				// Reached only when the sdk type contains "account"; for other types, such as
				// "phone", this button does nothing.
				String name = selectAccountBean.getUserName();
				String pwd = selectAccountBean.getPassword();
				presenter.doLogin(name,pwd);
			}
		}else if(v == tv_login_other){
			//登录其他账号
			mLoginDialog.showAccountLogin();
		}
	}

	@Override
	public void onPresentError(int code, String msg) {
		// On failure only the message is toasted, and the dialog stays open.
		ToastUtils.showToast(mLoginDialog.getContext(), msg, true);
	}

	@Override
	public void onPresentSuccess(int code, ResponseData data) {
		// The response goes to LoginManager with the dialog's owner activity before the dialog is
		// closed.
		LoginManager.getInstance().getUserInfo(mLoginDialog.getOwnerActivity(), data);
		mLoginDialog.dismiss();
	}
}
