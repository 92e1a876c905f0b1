/*
 * Shows a customer-service screen inside the login dialog, displaying Global's kf detail text and
 * copying Global's customer copy content to the clipboard on request. The back arrow reads an
 * ordinal stored in the dialog's bundle to decide which phone login screen to return to, or closes
 * the dialog. No presenter is used, so the presenter callbacks do nothing.
 */
package com.ralvenor.channel.ralvenor.module.login.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.channel.ralvenor.base.http.api.TZHttpManager;
import com.ralvenor.channel.ralvenor.base.view.BaseLayout;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.channel.ralvenor.module.login.LoginDialog;
import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.common.utils.ToastUtils;
import com.ralvenor.common.utils.LayoutUtil;

public class CustomerServiceLayout extends BaseLayout {
    private LoginDialog mLoginDialog;

    private ImageView iv_back;
    private TextView kefu_tv;
    private TextView copy_bt;

    /**
     * The back handler compares against these ordinals, so the declaration order is significant: 0
     * means PhonePwdLoginView and 1 means PhoneSMSLoginLayout. Reordering the constants would
     * change where an already stored value leads.
     */
    enum LayoutBeforeCS {
        PhonePwdLoginView,
        PhoneSMSLoginLayout
    }

    public CustomerServiceLayout(Context context, LoginDialog loginDialog) {
        super(context);
        mLoginDialog = loginDialog;
    }

    @Override
    protected void initView() {
        View view = LayoutInflater.from(mCtx).inflate(LayoutUtil.getIdByName("tzsdk_customer_service_view", "layout", mCtx), null);
        // The inflated view replaces the dialog's current content, and the view lookups below are
        // made against it.
        mLoginDialog.setContentView(view);

        iv_back = view.findViewById(LayoutUtil.getIdByName("iv_back", "id", mCtx));
        kefu_tv = view.findViewById(LayoutUtil.getIdByName("kefu_tv", "id", mCtx));
        copy_bt = view.findViewById(LayoutUtil.getIdByName("copy_bt", "id", mCtx));

        iv_back.setOnClickListener(this);
        copy_bt.setOnClickListener(this);

        kefu_tv.setText(Global.getInstance().getKf_detail());

        //请求客服界面日志
        TZHttpManager.getInstance().sdkLog(mLoginDialog.getContext(), 866, Global.getInstance().getKf_detail());
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onClick(View v) {
        if (v == iv_back) {
            // When the "layout_before_cd" key is absent, the -1 default matches neither ordinal,
            // so the dialog is dismissed. Any other unmatched value does the same.
            int beforeLayout = mLoginDialog.getBundle().getInt("layout_before_cd", -1);
            if (beforeLayout == LayoutBeforeCS.PhonePwdLoginView.ordinal()) {
                mLoginDialog.showPhonePWDLoginView();
            } else if (beforeLayout == LayoutBeforeCS.PhoneSMSLoginLayout.ordinal()) {
                mLoginDialog.showPhoneSMSLoginLayout();
            } else {
                mLoginDialog.dismiss();
            }
        } else if (v == copy_bt) {
            // The copied text comes from getCustomer_cp_content, a different getter from the
            // getKf_detail text shown on screen.
            AppUtils.copyString(mLoginDialog.getContext(), Global.getInstance().getCustomer_cp_content());
            ToastUtils.showToast(mLoginDialog.getContext(), "复制成功", false);
        }
    }

    @Override
    public void onPresentError(int requestTag, String msg) {

    }

    @Override
    public void onPresentSuccess(int requestTag, ResponseData responseData) {

    }

}
