package com.ralvenor.common.juhesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvenor.channel.ralvenor.module.webview.SdkWebCallback;
import com.ralvenor.channel.ralvenor.module.webview.SdkWebChromeClient;
import com.ralvenor.channel.ralvenor.module.webview.SdkWebViewClient;
import com.ralvenor.common.utils.LayoutUtil;

/**
 * 竖屏网页（问卷、客服）：extra m_url 为页面地址，show_title_bar 为是否显示标题栏
 */
public class WebViewActivity extends Activity {

    private WebView webView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutUtil.getIdByName("tzjh_float_webview_01", "layout", this));

        View titleBar = findViewById(LayoutUtil.getIdByName("tz_wv_title_bar", "id", this));
        titleBar.setVisibility(getIntent().getBooleanExtra("show_title_bar", false) ? View.VISIBLE : View.GONE);
        findViewById(LayoutUtil.getIdByName("tz_wv_back_layout", "id", this)).setOnClickListener(v -> finish());
        titleView = findViewById(LayoutUtil.getIdByName("tz_wv_title", "id", this));

        webView = findViewById(LayoutUtil.getIdByName("webview", "id", this));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new SdkWebViewClient(this, loadCallback));
        SdkWebChromeClient.getInstance().init(this, webView, loadCallback);
        webView.setWebChromeClient(SdkWebChromeClient.getInstance());
        webView.loadUrl(getIntent().getStringExtra("m_url"));
    }

    private final SdkWebCallback loadCallback = new SdkWebCallback() {
        @Override
        public void loadStart(String url) {
        }

        @Override
        public void loading(int progress) {
        }

        @Override
        public void loadFinish() {
            titleView.setText(webView.getTitle());
        }

        @Override
        public void loadError(String msg) {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 网页选择文件的结果
        SdkWebChromeClient.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
