/*
 * Abstract base for views that show a shared loading dialog. Calling init runs initView and then
 * initPresenter, in that order.
 */
package com.ralvenor.channel.ralvenor.base.view;

import android.content.Context;
import android.view.View;

import com.ralvenor.common.channel.dialog.ProgressDialog;
import com.ralvenor.common.juhesdk.GameSdk;

public abstract class BaseLayout implements IView, View.OnClickListener {
    protected Context mCtx;
    private ProgressDialog mProgressDialog;
    public BaseLayout(Context ctx) {
        mCtx=ctx;
    }
    public void init() {
        initView();
        initPresenter();
    }

    protected abstract void initView();
    protected abstract void initPresenter();

    @Override
    public void showLoading() {
        // Created on first use from GameSdk's current activity, not from mCtx, and reused after
        // that; the isShowing check keeps repeat calls from showing it twice.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(GameSdk.getInstance().getActivity());
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // Any exception from dismiss is printed and swallowed, so it never reaches the caller.
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
