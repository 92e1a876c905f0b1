/*
 * Shows a full-screen page that loads the URL from the launching Intent's "url" extra into a
 * WebView, under a bar showing the "title" extra. onCreate sets the window flags, resolves the
 * views by resource name, wires the back layout to finish, and then calls initWebView. initWebView
 * configures the settings, exposes JsObj to page scripts as "android", passes downloads to an
 * external viewer, and starts the load. The visibility mask is applied in onCreate and again
 * whenever window focus changes. clearCacheFolder is a standalone recursive helper that deletes
 * old files.
 */
package com.ralvenor.common.juhesdk.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvenor.channel.ralvenor.module.webview.SdkWebCallback;
import com.ralvenor.channel.ralvenor.module.webview.SdkWebChromeClient;
import com.ralvenor.channel.ralvenor.module.webview.SdkWebViewClient;
import com.ralvenor.common.juhesdk.utils.AndroidBug5497Workaround;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.juhesdk.utils.ReflectionUtil;
import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.common.utils.LayoutUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

public class ProtocolActivity extends Activity {

    private View backView;
    private String mUrl;
    private String title;
    private WebView webview;
    private TextView titleView;
    /**
     * IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again. The LAYOUT_*
     * flags lay out content as if the bars were already hidden, so it does not shift when they
     * appear.
     */
    private final int visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppUtils.fixAndroid8OrientationCrash(this);
        super.onCreate(savedInstanceState);


        // requestWindowFeature has to come before setContentView further down, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getDecorView().setSystemUiVisibility(visibility);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        //刘海屏全面屏设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // SHORT_EDGES lets content extend into a display cutout on the short edges. The field
            // only exists from API 28, which is why the version check guards it.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");

        LogUtils.d("mUrl:" + mUrl);


        // A missing title becomes "", so the bar shows blank text and the text-zoom check later
        // never sees null.
        title = getIntent().getStringExtra("title");
        if (title == null) {
            title = "";
        }
        LogUtils.d("title:" + title);


        // The layout and view ids are looked up through LayoutUtil.getIdByName by name and
        // resource type, not through the R constants.
        setContentView(LayoutUtil.getIdByName("tzjh_protocol_activity", "layout", this));

        backView = findViewById(LayoutUtil.getIdByName("protocol_activity_back_layout", "id", this));
        titleView = findViewById(LayoutUtil.getIdByName("protocol_activity_title", "id", this));
        webview = findViewById(LayoutUtil.getIdByName("protocol_activity_webview", "id", this));

        titleView.setText(title);

        AndroidBug5497Workaround.assistActivity(this);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initWebView();

    }

    private void initWebView() {
        // Both clients get the same loadCallback. The chrome client comes from getInstance and is
        // initialised with this activity before it is attached.
        SdkWebViewClient webViewClient = new SdkWebViewClient(this, loadCallback);
        SdkWebChromeClient webChromeClient = SdkWebChromeClient.getInstance();

        SdkWebChromeClient.getInstance().init(this, loadCallback);

        webview.setWebViewClient(webViewClient);
        webview.setWebChromeClient(webChromeClient);

        // An initial scale of 0 leaves the WebView at its default scale. A background colour of 0
        // is fully transparent.
        webview.setInitialScale(0);
        webview.setBackgroundColor(0);

        webview.setVerticalScrollBarEnabled(false);

        webview.setHorizontalScrollBarEnabled(false);
        webview.requestFocusFromTouch();
        webview.requestFocus();
        webview.setFocusable(true);

        WebSettings webSettings = webview.getSettings();

        webSettings.setDefaultTextEncodingName("utf-8");


        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setNeedInitialFocus(true);

        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        // These setters are called by name through ReflectionUtil. Several of them
        // (setPluginsEnabled, setAppCache*) are missing from newer WebSettings APIs.
        ReflectionUtil.invoke(webSettings, "setPluginsEnabled", new Object[]{Boolean.TRUE});

        webSettings.setBuiltInZoomControls(false);

        webSettings.setSupportZoom(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setAllowFileAccess(true);


        // 放大倍数
        webSettings.setTextZoom(100);

        // Removes any JS interfaces registered under these three names, so page scripts cannot
        // reach objects through them.
        webview.removeJavascriptInterface("searchBoxJavaBridge_");
        webview.removeJavascriptInterface("accessibility");
        webview.removeJavascriptInterface("accessibilityTraversal");
        // 开启 DOM storage API 功能
        ReflectionUtil.invoke(webSettings, "setDomStorageEnabled", new Object[]{Boolean.TRUE});

        // 开启 database storage API 功能
        ReflectionUtil.invoke(webSettings, "setDatabaseEnabled", new Object[]{Boolean.TRUE});
        String databasePath = getDataBasePath();
        // 设置数据库缓存路径
        ReflectionUtil.invoke(webSettings, "setDatabasePath", new Object[]{databasePath});
        // 设置 Application Caches 最大容量
        ReflectionUtil.invoke(webSettings, "setAppCacheMaxSize", new Object[]{8 * 1024 * 1024L});
        ReflectionUtil.invoke(webSettings, "setAppCacheEnabled", new Object[]{Boolean.TRUE});

        String appCachePath = getAppCachePath();
        // 设置 Application Caches 缓存目录
        ReflectionUtil.invoke(webSettings, "setAppCachePath", new Object[]{appCachePath});



        // When the view gains focus, the private field mDefaultScale is set to 1.0 by reflection.
        // Any exception is swallowed, so on WebView builds without that field nothing happens.
        webview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    try {
                        Field defaultScale = WebView.class.getDeclaredField("mDefaultScale");
                        defaultScale.setAccessible(true);
                        defaultScale.setFloat(view, 1.0f);
                    } catch (Exception e) {
                    }
                }
            }
        });
        // This is the same WebSettings object, so calls here override earlier ones. Built-in zoom
        // ends up true even though it was set false above, and text zoom is set again below.
        WebSettings ws = webview.getSettings();
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置此属性，可任意比例缩放
        ws.setUseWideViewPort(true);
        ws.setDisplayZoomControls(false);


        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        ws.setMediaPlaybackRequiresUserGesture(false);

        ws.setAllowFileAccess(true);

        ws.setBuiltInZoomControls(true);
        ws.setSupportZoom(true);
        ws.setLoadWithOverviewMode(true);
        
        // Text zoom is 50 when the title contains the given text and 100 otherwise. For example,
        // an empty title gives 100.
        if(!TextUtils.isEmpty(title) && title.contains("中国联通")){
            ws.setTextZoom(50);
        }else {
            ws.setTextZoom(100);
        }


        // 不使用缓存
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Page scripts reach JsObj as window.android; for example, android.close() finishes this
        // activity.
        webview.addJavascriptInterface(new JsObj(), "android");//JS交互
        // Each download request is not saved here. Its URL is handed to another app through an
        // ACTION_VIEW intent.
        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                System.out.println("SDKNoticeDialog收到web下载请求，url：" + url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };
        webview.setDownloadListener(downloadListener);


        LogUtils.w("SDKNoticeDialog mUrl：" + mUrl);
        webview.loadUrl(mUrl);
        // On a BACK key-down, the key is consumed only if the WebView has history to go back
        // through. Otherwise it returns false, and the activity's own back handling closes the
        // page.
        webview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webview.canGoBack()) {
                            webview.goBack(); //goBack()表示返回WebView的上一页面
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Switches the WebView to a software layer only when the given canvas is hardware-accelerated.
     */
    private void disableGPU(Canvas canvas) {
        if (canvas.isHardwareAccelerated()) {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Every callback body is empty, so page start, progress, finish and errors trigger nothing in
     * this activity.
     */
    private SdkWebCallback loadCallback = new SdkWebCallback() {
        @Override
        public void loadFinish() {

        }

        @Override
        public void loadStart(String url) {

        }

        @Override
        public void loadError(String error) {

        }

        @Override
        public void loading(int newProgress) {

        }
    };

    public class JsObj {

        /**
         * Callable from the page, but does nothing.
         */
        @JavascriptInterface
        public void logOut() {


        }

        @JavascriptInterface
        public void close() {
            finish();
        }
    }

    /**
     * Returns the absolute path of the application context's cache directory.
     */
    private String getAppCachePath() {
        // 设置 Application Caches 缓存目录
        return webview.getContext().getApplicationContext()
                .getCacheDir().getAbsolutePath();
    }

    /**
     * getDir creates the private "database" directory if it is absent and returns its path.
     */
    private String getDataBasePath() {
        // 设置数据库路径
        return webview.getContext().getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
    }

    /**
     * 删除targetFolder中修改时间早于daysAgo天前的文件，返回删除的数量
     */
    private static int clearCacheFolder(File targetFolder, int daysAgo) {
        // The count covers deletions at all depths. A null argument, a non-directory, or a
        // listFiles result that is null or empty returns 0.
        int deletedFiles = 0;
        if (targetFolder == null || !targetFolder.isDirectory()) {
            return deletedFiles;
        }
        File[] files = targetFolder.listFiles();

        if (files == null || files.length == 0) {
            return deletedFiles;
        }

        try {
            // The L in 86400000L makes the product a long, so large daysAgo values do not overflow
            // int. For example, daysAgo=7 gives a cutoff of now − 604,800,000 ms.
            long now = new Date().getTime();
            for (File file : files) {
                // Subdirectories are cleared first, and then tested like files. File.delete fails
                // on a directory that still has contents, so such a directory is not counted.
                if (file.isDirectory()) {
                    deletedFiles += clearCacheFolder(file, daysAgo);
                }
                // if file is older than daysAgo days
                if (file.lastModified() < (now - (daysAgo * 86400000L))) {
                    if (file.delete()) {
                        deletedFiles++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletedFiles;
    }

    /**
     * Focus changes, such as returning from another app or a dialog, can bring the bars back, so
     * the mask is reapplied here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

}
