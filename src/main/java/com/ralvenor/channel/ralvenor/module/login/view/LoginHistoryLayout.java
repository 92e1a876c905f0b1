/*
 * Shows the most recently stored login account and lets the user log in again with it, pick
 * another stored account from a drop-down, or switch to the full login screen. initView inflates
 * the layout into the owning dialog and calls setAccount, which makes the first entry read from
 * the account file the selection. The pull-down arrow goes through selectAccount, which reloads
 * the list and builds the popup in initPopWindows on first use. The login button picks one of
 * three presenter calls from the selected account's sdkType, and the presenter answers through
 * onPresentSuccess or onPresentError. accountList is shared by the popup adapter and the click and
 * delete callbacks.
 */
package com.ralvenor.channel.ralvenor.module.login.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.channel.ralvenor.base.http.api.TZHttpManager;
import com.ralvenor.channel.ralvenor.base.view.BaseLayout;
import com.ralvenor.channel.ralvenor.module.login.LoginDialog;
import com.ralvenor.channel.ralvenor.module.login.LoginManager;
import com.ralvenor.common.channel.entity.AccountAdapterListener;
import com.ralvenor.common.channel.entity.AccountBean;
import com.ralvenor.common.channel.entity.AccountPopAdapter;
import com.ralvenor.channel.ralvenor.module.login.presenter.AccountPresenter;
import com.ralvenor.common.channel.utils.AccountUtils;
import com.ralvenor.channel.ralvenor.utils.SDKUtils;
import com.ralvenor.common.channel.module.login.view.PopupContainer;
import com.ralvenor.common.utils.ChannelUtils;
import com.ralvenor.common.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键登陆
 */
public class LoginHistoryLayout extends BaseLayout {
    private ImageView iv_type_icon;
    private TextView tv_username;
    private TextView tv_time;
    private ImageView iv_pull_down;
    private Button login_bt;
    private TextView tv_login_other;
    private LinearLayout li_first_data;
    private AccountPopAdapter accountAdapter;
    private View mRootView;
    private TextView tv_cy;
    private LoginDialog mLoginDialog;
    private List<AccountBean> accountList;
    private PopupContainer accountSelectPop;
    private AccountBean selectAccountBean;
    private AccountPresenter presenter;


    public LoginHistoryLayout(Context ctx, LoginDialog mLoginDialog) {
        super(ctx);
        this.mLoginDialog = mLoginDialog;
    }

    @Override
    protected void initView() {
        // The root view is inflated only once and reused if initView runs again.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(mCtx).inflate(
                    LayoutUtil.getIdByName("tzsdk_login_select_view",  "layout",
                        mCtx), null);
        }
        // Replaces whatever the dialog was showing, so this layout becomes the visible page.
        mLoginDialog.setContentView(mRootView);
        tv_username = mRootView.findViewById(LayoutUtil.getIdByName("tv_username",  "id", mCtx));
        tv_time = mRootView.findViewById(LayoutUtil.getIdByName("tv_time",  "id", mCtx));
        tv_cy = mRootView.findViewById(LayoutUtil.getIdByName("tv_cy",  "id", mCtx));
        li_first_data = mRootView.findViewById(LayoutUtil.getIdByName("li_first_data",  "id", mCtx));
        iv_type_icon = mRootView.findViewById(LayoutUtil.getIdByName("iv_type_icon",  "id", mCtx));
        iv_pull_down = mRootView.findViewById(LayoutUtil.getIdByName("iv_pull_down",  "id", mCtx));
        login_bt = mRootView.findViewById(LayoutUtil.getIdByName("login_bt",  "id", mCtx));
        tv_login_other = mRootView.findViewById(LayoutUtil.getIdByName("tv_login_other",  "id", mCtx));
        iv_pull_down.setOnClickListener(this);
        login_bt.setOnClickListener(this);
        tv_login_other.setOnClickListener(this);
        // Fills the header row with the first stored account before the user touches anything.
        setAccount(tv_username, tv_time, iv_type_icon, tv_cy);
    }

    public void setAccount(final TextView uname, final TextView time, final ImageView icon, final TextView tv_cy) {
        List<AccountBean> accounts = AccountUtils.getAccountsFromFile(mLoginDialog.getContext());
        this.accountList = accounts;
        // A null result leaves the header views at their layout defaults and selectAccountBean
        // unset.
        if (accounts == null) {
            return;
        }
        // Index 0 becomes the default selection, and the tv_cy badge is shown without the
        // login-time check that the item click and delete paths run.
        selectAccountBean = accountList.get(0);
        uname.setText(SDKUtils.maskNumbers(accountList.get(0).getUserName()));
        time.setText(SDKUtils.friendlyTime(accountList.get(0).getLoginTime()));
        tv_cy.setVisibility(View.VISIBLE);
        // Only the exact type "phone" gets the phone icon; every other type, including
        // "phone_psw", gets the user icon.
        if (accountList.get(0).getSdkType().equals("phone"))
            icon.setImageDrawable(mCtx.getResources().getDrawable(LayoutUtil.getIdByName(
                        "tzsdk_phone_icon_img", "drawable", mCtx)));
        else
            icon.setImageDrawable(mCtx.getResources().getDrawable(LayoutUtil.getIdByName(
                        "tzsdk_user_icon_img", "drawable", mCtx)));
    }

    public void selectAccount(final TextView uname, final TextView time, final ImageView icon, final TextView tv_cy, final LinearLayout layout) {
        List<AccountBean> accounts = AccountUtils.getAccountsFromFile(mLoginDialog.getContext());
        if (accounts == null) {
            return;
        }
        // Once the list exists it is cleared and refilled rather than replaced, so the adapter
        // built in initPopWindows keeps reading the same list object.
        if (this.accountList == null) {
            this.accountList = new ArrayList<AccountBean>();
        } else {
            this.accountList.clear();
        }

        this.accountList.addAll(accounts);

        // Each tap toggles the popup: a hidden popup opens below the row and a showing one is
        // dismissed.
        if (accountSelectPop != null) {
            if (!accountSelectPop.isShowing()){
                accountSelectPop.showAsDropDown(layout);
            }
            else {
                accountSelectPop.dismiss();
            }

        } else {
            // On the first tap the popup is newly built and not showing, so this branch opens it.
            initPopWindows(uname, time, icon, tv_cy, layout);
            if (!accountSelectPop.isShowing()){
                accountSelectPop.showAsDropDown(layout);
            }else {
                accountSelectPop.dismiss();
            }
        }

    }

    private void initPopWindows(final TextView uname, final TextView time, final ImageView icon, final TextView tv_cy,
                                LinearLayout layout) {
        // The popup width is taken from the row's width when the popup is built and is not updated
        // later.
        accountSelectPop = new PopupContainer(mCtx, layout
                .getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // These settings let the popup take focus and react to touches outside it.
        accountSelectPop.setFocusable(true);
        accountSelectPop.setOutsideTouchable(true);

        accountSelectPop.setBackgroundDrawable(new BitmapDrawable());

        accountAdapter = new AccountPopAdapter(mLoginDialog.getOwnerActivity(), this.accountList,
                new AccountAdapterListener() {
                    @Override
                    public void delete(AccountBean bean) {
                        // If the deleted account was the selection, the header falls back to
                        // whatever is now at index 0 of accountList.
                        if (selectAccountBean.getUserID().equals(bean.getUserID())) {
                            selectAccountBean = accountList.get(0);
                            uname.setText(SDKUtils.maskNumbers(selectAccountBean.getUserName()));
                            time.setText(SDKUtils.friendlyTime(selectAccountBean.getLoginTime()));
                            if (selectAccountBean.getSdkType().equals("phone")) {
                                icon.setImageDrawable(mLoginDialog.tzContext.getResources().getDrawable(
                                    LayoutUtil.getIdByName("tzsdk_phone_icon_img",  "drawable",
                                                mCtx)));
                            } else {
                                icon.setImageDrawable(mLoginDialog.tzContext.getResources().getDrawable(
                                    LayoutUtil.getIdByName("tzsdk_user_icon_img",  "drawable",
                                                mCtx)));
                            }
                        }
                        // The badge stays visible only when no listed account has a later login
                        // time than the selection; a tie keeps it visible. Example: selection 100
                        // with others at 100 and 90 stays visible, while an entry at 120 hides it.
                        boolean isNewestUse = true;
                        for (int i = 0; i < accountList.size(); i++) {
                            long logintime = accountList.get(i).getLoginTime();
                            if (selectAccountBean.getLoginTime() < logintime) {
                                isNewestUse = false;
                            }
                        }
                        if (isNewestUse) {
                            tv_cy.setVisibility(View.VISIBLE);
                        } else {
                            tv_cy.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void finish() {
                        // Closes the popup and the dialog, then hands login to the channel API; an
                        // exception from that call is only printed, so both stay closed.
                        if (accountSelectPop != null) {
                            accountSelectPop.dismiss();
                        }
                        mLoginDialog.dismiss();
                        try {
                            ChannelUtils.getChannelApi(mLoginDialog.getOwnerActivity())
                                    .login(mLoginDialog.getOwnerActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

        ListView lv = accountSelectPop.getDropDown();
        lv.setAdapter(accountAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The popup closes before the header is updated.
                if (accountSelectPop != null) {
                    accountSelectPop.dismiss();
                }

                // position indexes accountList directly because the adapter was built on that same
                // list.
                selectAccountBean = accountList.get(position);
                uname.setText(SDKUtils.maskNumbers(accountList.get(position).getUserName()));
                time.setText(SDKUtils.friendlyTime(accountList.get(position).getLoginTime()));
                if (accountList.get(position).getSdkType().equals("phone"))
                    icon.setImageDrawable(mLoginDialog.tzContext.getResources().getDrawable(LayoutUtil.getIdByName(
                                "tzsdk_phone_icon_img", "drawable", mCtx)));
                else
                    icon.setImageDrawable(mLoginDialog.tzContext.getResources().getDrawable(LayoutUtil.getIdByName(
                                "tzsdk_user_icon_img", "drawable", mCtx)));
                // This is the same newest-login check as in the delete callback, rerun for the
                // picked account.
                boolean isNewestUse = true;
                for (int i = 0; i < accountList.size(); i++) {
                    long logintime = accountList.get(i).getLoginTime();
                    if (selectAccountBean.getLoginTime() < logintime) {
                        isNewestUse = false;
                    }
                }
                if (isNewestUse) {
                    tv_cy.setVisibility(View.VISIBLE);
                } else {
                    tv_cy.setVisibility(View.GONE);
                }

            }
        });
        // Refreshes the list view with the entries loaded just before the popup was built.
        accountAdapter.notifyDataSetChanged();
    }


    @Override
    protected void initPresenter() {
        // Attaching this layout makes it the receiver of the presenter's onPresentSuccess and
        // onPresentError calls.
        presenter = new AccountPresenter();
        presenter.attachView(this);
    }


    @Override
    public void onClick(View view) {
        if (view == iv_pull_down) {
            selectAccount(tv_username, tv_time, iv_type_icon, tv_cy, li_first_data);
        } else if (view == login_bt) {
            // The loading indicator is shown before the request, and both result callbacks dismiss
            // it.
            showLoading();
            // Logs event 868 together with the selected account type before any login request is
            // sent.
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 868, selectAccountBean.getSdkType());
            // This is a substring test and is checked first, so any type containing "account"
            // takes the username and password path. Types that match none of the three branches
            // send no request.
            if (selectAccountBean.getSdkType().contains("account")) {
                String username = selectAccountBean.getUserName();
                String passwd = selectAccountBean.getPassword();
                presenter.doLogin(username, passwd);
            } else if (selectAccountBean.getSdkType().equals("phone")) {
                // A "phone" account logs in by phone number alone through the token call, without
                // a stored password.
                String phone = selectAccountBean.getUserName();
                presenter.doPhoneTokenLogin(phone);
            } else if (selectAccountBean.getSdkType().equals("phone_psw")) {
                String phone = selectAccountBean.getUserName();
                String psw = selectAccountBean.getPassword();
                presenter.doPhonePwdLogin(phone, psw);
            }

        } else if (view == tv_login_other) {
            // Logs event 869 with an empty detail before switching to the full login page.
            TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 869, "");
            mLoginDialog.showLoginHomeLayout();
        }

    }


    @Override
    public void onPresentError(int code, String msg) {
        // On failure the loading indicator is cleared, the message is passed to the login failure
        // handler, and the dialog goes back to the home login page.
        dismissLoading();
        LoginManager.getInstance().handleLoginFail(mLoginDialog.getContext(), msg);
        mLoginDialog.showLoginHomeLayout();
    }

    @Override
    public void onPresentSuccess(int taskCode, ResponseData data) {
        dismissLoading();
        // The response payload is used to fetch user info for the owner activity before the dialog
        // closes.
        LoginManager.getInstance().getUserInfo(mLoginDialog.getOwnerActivity(), data.getData());
        mLoginDialog.dismiss();
    }
}
