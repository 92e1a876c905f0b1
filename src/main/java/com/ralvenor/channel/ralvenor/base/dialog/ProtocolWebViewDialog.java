/*
 * Shows a dialog that loads a single URL in a WebView and switches among three panes: a loading
 * indicator, the page itself, and a failure view with a refresh button. The view is built and the
 * load started in the constructor. A main-frame error sets the isLoadFail flag, and onPageFinished
 * reads that flag to choose between the page and the failure pane. The back view dismisses the
 * dialog, while refresh clears the flag and loads the same URL again.
 */
package com.ralvenor.channel.ralvenor.base.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralvenor.channel.ralvenor.base.view.BaseDialog;
import com.ralvenor.common.utils.LayoutUtil;

public class ProtocolWebViewDialog extends BaseDialog implements View.OnClickListener {

    private final String url;

    private View backView;
    private WebView webView;

    private Button mRefreshBtn;

    private View mLoadingLayout;
    private View mLoadFailLayout;

    /**
     * Only main-frame errors set this flag and only refresh clears it, so a load that finishes
     * after an earlier failure still shows the failure pane until refresh is pressed.
     */
    private boolean isLoadFail = false;

    public ProtocolWebViewDialog(Activity context, String url) {
        super(context);
        this.url = url;
        // The layout is built and loading begins as soon as the dialog is constructed, before it
        // is shown, using the tzContext that the super call provides.
        initView();
    }

    private void initView() {
        String viewName = "tzsdk_full_webview_layout";
        View view = LayoutInflater.from(tzContext)
                .inflate(LayoutUtil.getIdByName(viewName, "layout", tzContext), null);
        setContentView(view);
        backView = view.findViewById(LayoutUtil.getIdByName("tz_notice_back_ly", "id", tzContext));
        webView = view.findViewById(LayoutUtil.getIdByName("webview", "id", tzContext));
        // 初始化加载布局
        mLoadingLayout = view.findViewById(LayoutUtil.getIdByName("loading", "id", tzContext));
        //加载失败
        mLoadFailLayout = view.findViewById(LayoutUtil.getIdByName("tz_load_fail_ly", "id", tzContext));
        mRefreshBtn = view.findViewById(LayoutUtil.getIdByName("tz_refresh_btn", "id", tzContext));
        backView.setOnClickListener(this);
        mRefreshBtn.setOnClickListener(this);
        // The loading pane is shown before loadUrl, so the WebView stays hidden until
        // onPageFinished picks a pane.
        showLoadingLayout();
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished is also called after a failed load, so the flag, not this
                // callback, tells success from failure.
                if (isLoadFail) {
                    showLoadFailLayout();
                } else {
                    showLoadSuccessLayout();
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // 只有主页面加载失败才显示失败布局，图片、脚本等子资源失败不算
                if (request.isForMainFrame()) {
                    isLoadFail = true;
                }
            }
        });
        webView.loadUrl(url);
    }

    /** 显示加载失败布局 */
    private void showLoadFailLayout() {
        // Each of the three show methods makes exactly one pane visible and hides the other two.
        mLoadingLayout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.VISIBLE);
    }

    /** 显示加载布局 */
    private void showLoadingLayout() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.GONE);
    }

    /** 显示加载成功布局 */
    private void showLoadSuccessLayout() {
        mLoadingLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        mLoadFailLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            dismiss();
        } else if (v == mRefreshBtn) {
            // The flag must be cleared before reloading, or a successful retry would still finish
            // into the failure pane.
            isLoadFail = false;
            showLoadingLayout();
            webView.loadUrl(url);
        }
    }
}
