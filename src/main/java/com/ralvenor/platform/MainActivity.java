/*
 * Hosts an H5 game page in a WebView and connects it to the TZGamePlatform SDK singleton. onCreate
 * starts SDK init. onInitResult reads login_url from the SDK config, and loadWebUrl loads it with
 * device and app query parameters. The page sends JSON messages to dataListener, which dispatches
 * on "action" to SDK calls, and results go back to the page through "javascript:" URLs. A
 * successful login is cached in loginResultMsg and replayed when the page asks for it. Network
 * errors start a one-second retry Timer whose ticks go to a main-thread Handler, and logout shows
 * an overlay that loadFinish or a 15 s timeout hides.
 */
package com.ralvenor.platform;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.base.http.api.TZHttpManager;
import com.ralvenor.common.callback.TZGameGlobalListener;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.MetadataHelper;
import com.ralvenor.common.utils.NetWorkUtils;
import com.ralvenor.platform.config.LogAction;
import com.ralvenor.platform.utils.ISBangs;
import com.ralvenor.tzlibrary.View.IMyBridgeWebViewListener;
import com.ralvenor.tzlibrary.utils.CacheUtils;
import com.ralvenor.tzlibrary.webview.CacheManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives loadErrorListener, loadFinish and dataListener calls from the bridge WebView once
 * initViews registers this activity as its listener.
 */
public class MainActivity extends WebviewExtend implements IMyBridgeWebViewListener {

    private static final String TAG = "MainActivity";
    /**
     * Static, so it is shared by every instance; onInitResult assigns it from the config before
     * the first loadWebUrl call.
     */
    private static String GAME_URL = "";

    /** showTpp 结果回传 H5 的 JS 方法 */
    private static final String SHOW_TPP_JS_CALLBACK = "nativeToJsFunObj.sendShowTppResult";

    /** 登出加载遮罩的超时时长 */
    private static final long LOGOUT_LOADING_TIMEOUT_MS = 15000L;
    /**
     * Bound to the main looper so the timeout runs on the UI thread, where logoutLoading may be
     * changed.
     */
    private final Handler logoutLoadingHandler = new Handler(Looper.getMainLooper());
    /**
     * Created once so that removeCallbacks gets the same instance that postDelayed queued; a new
     * lambda on each call would never match.
     */
    private final Runnable logoutLoadingTimeoutRunnable = this::hideLogoutLoading;

    /**
     * 登录结果回传 H5 的 JS 方法名，由 H5 提供
     */
    private String loginCallbackFunName;
    /**
     * Counts failed connectivity checks in the current retry round; loadErrorListener resets it
     * when it starts a new Timer.
     */
    private int networkRetryCount = 0;
    /**
     * With the one-second timer period, 30 failed checks end a round after about 30 seconds.
     */
    private static final int NETWORK_RETRY_MAX_COUNT = 30;
    /**
     * Bound only when the SHOW_LOGIN_BTN metadata is "1"; otherwise it stays null and
     * setLoginBtnVisibility does nothing.
     */
    private Button loginBtn;
    /**
     * Raw JSON of the last successful login; a gameLogin message replays it, and onLogOut clears
     * it to "".
     */
    private String loginResultMsg = "";
    // webGL兼容性
    private boolean checkingContext = false;
    private View logoutLoading;

    // 网络异常时显示的错误布局
    private RelativeLayout errorShow;
    /**
     * Shown until the first loadFinish hides it.
     */
    private View webSplash;
    /**
     * A null value means no retry round is running; loadErrorListener starts a new round only in
     * that state, and each stop path sets it back to null.
     */
    private Timer timer;

    @Override
    public int getLayoutId() {
        // Resources are resolved by name at runtime, so the layout must exist under exactly this
        // name.
        return LayoutUtil.getIdByName("activity_web_view", "layout", this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {
        webSplash = findViewById(LayoutUtil.getIdByName("web_splash", "id", this));
        logoutLoading = findViewById(LayoutUtil.getIdByName("logout_loading", "id", this));
        myWebview = findViewById(LayoutUtil.getIdByName("webview", "id", this));
        errorShow = findViewById(LayoutUtil.getIdByName("web_error_ll", "id", this));
        // Starts hidden; loadErrorListener shows it for disconnect or abort errors.
        errorShow.setVisibility(View.INVISIBLE);
        // Without this registration, none of the bridge callbacks in this class would be called.
        myWebview.setiMyBridgeWebViewListener(this);
        WebSettings settings = myWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        // Tapping the error text hides the error layout and reloads the page the WebView already
        // has, not a fresh game URL.
        findViewById(LayoutUtil.getIdByName("web_error_text", "id", this)).setOnClickListener(v -> {
            errorShow.setVisibility(View.INVISIBLE);
            myWebview.reload();
        });
        initLoginBtn();
    }

    private void initLoginBtn() {
        // 控制是否在Webview之上显示登录按钮
        String showLoginBtn = AppUtils.getMetaInfo(this, "SHOW_LOGIN_BTN");
        // Only the exact string "1" enables the button; a null or any other value leaves loginBtn
        // null.
        if ("1".equals(showLoginBtn)) {
            loginBtn = findViewById(LayoutUtil.getIdByName("login_btn", "id", this));
            setLoginBtnVisibility(true);
            
            loginBtn.setOnClickListener(v -> {
                Log.d(TAG, "Login button clicked");
                // Hidden before login starts so it cannot be tapped again; onLoginResult shows it
                // again when the login fails.
                setLoginBtnVisibility(false);
                TZGamePlatform.getInstance().login(this);
            });
        }
    }

    // 设置登录按钮的显示or隐藏
    private void setLoginBtnVisibility(boolean visible) {
        if (loginBtn == null) return;
        loginBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        Log.d(TAG, "Login button " + (visible ? "shown" : "hidden"));
    }

    /**
     * 隐藏登出加载页并取消超时任务，避免计时器在页面已可见后再次触发。
     */
    private void hideLogoutLoading() {
        logoutLoadingHandler.removeCallbacks(logoutLoadingTimeoutRunnable);
        // This view is bound in initViews, so this method must not run before initViews.
        logoutLoading.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reports the init event before the warm-up thread and SDK setup start.
        TZHttpManager.getInstance().sdkLog(this, LogAction.TZ_H5_SDK_INIT, "");

        // 后台预热内置 assets 缓存索引
        Thread warmUpThread = new Thread(() -> {
            // A thread priority of 1 is slightly lower than the default of 0, so the index warm-up
            // gives way to the UI thread.
            android.os.Process.setThreadPriority(1);
            CacheUtils.warmUpAssetsIndex(getApplicationContext());
        }, "assets-cache-warmup");
        // A daemon thread does not keep the process alive if the warm-up is still running at exit.
        warmUpThread.setDaemon(true);
        warmUpThread.start();

        // 获得刘海高度
        ISBangs.notchHeight(this, height -> notch_height = height);
        // The SDK receives the lifecycle call before init, with the same saved state.
        TZGamePlatform.getInstance().onCreate(this, savedInstanceState);

        TZGamePlatform.getInstance().init(this, null, new TZGameGlobalListener() {

            @Override
            public void onInitResult(int code, String msg) {
                Log.d(TAG, "onInitResult state=" + code + ", msg=" + msg);
                // The config string is parsed twice, once for the log and once for use; if
                // app_info is absent, appInfo is null and the next call throws, so the catch logs
                // it and no page loads.
                try {
                    String cfgStr = TZGamePlatform.getInstance().getYxCfg();
                    Log.d(TAG, "onInitResult cfg: " + new JSONObject(cfgStr));
                    JSONObject cfg = new JSONObject(cfgStr);
                    JSONObject appInfo = cfg.optJSONObject("app_info");
                    GAME_URL = appInfo.optString("login_url");
                    Log.d(TAG, "onInitResult GAME_URL: " + GAME_URL);
                    // Here is where the game page is first loaded, because the URL is only known
                    // once init has returned the config.
                    loadWebUrl();
                } catch (Exception e) {
                    Log.e(TAG, "onInitResult error = " + e.getMessage());
                }
            }

            @Override
            public void onLoginResult(int state, String msg) {
                Log.d(TAG, "onLoginResult state=" + state);
                // Only state 1 counts as success, and msg must be JSON carrying user_id, token and
                // is_new for doLogin. The message is cached after doLogin so a later gameLogin can
                // replay it.
                if (state == 1) {
                    doLogin(msg);
                    loginResultMsg = msg;
                } else {
                    // Any state other than 1 is treated as failure, and the user can try again
                    // through the button.
                    Log.d(TAG, "Login failed, showing login button again");
                    setLoginBtnVisibility(true);
                }
            }

            @Override
            public void onPayResult(int code, String msg) {
                Log.d(TAG, "onPayResult code=" + code + ", msg=" + msg);
                try {
                    // msg is expected to be JSON with a "msg" field; a parse failure is ignored
                    // and no toast is shown.
                    JSONObject payResult = new JSONObject(msg);
                    String errMsg = payResult.optString("msg");
                    // 直接弹出提示信息
                    Toast.makeText(MainActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onLogOut() {
                Log.d(TAG, "onLogOut");
                // Clearing the cache makes the next gameLogin start a fresh SDK login instead of
                // replaying the old account.
                loginResultMsg = "";
                // The overlay covers the reload that follows; loadFinish hides it, or the timeout
                // does after 15 s.
                showLogoutLoading();
                // 通知WebView切换账号(登出)
                loadWebUrl();
                setLoginBtnVisibility(true);
            }

            @Override
            public void doExitGame() {
                Log.d(TAG, "doExitGame");
                // The activity finishes first, and then the whole process exits.
                MainActivity.this.finish();
                System.exit(0);
            }

        });

    }

    /**
     * Builds the payload the page expects after login: app, channel and uuid ids, login_data,
     * system_info, and the config's app_info and channel_info. It sends the payload as one quoted
     * JSON string to the function named by the last gameLogin or gameLoginNoCache message, and
     * then hides the bottom navigation bar.
     */
    private void doLogin(String jsonResponse) {
        try {
            JSONObject result = new JSONObject(jsonResponse);

            JSONObject callBackJO = new JSONObject();
            callBackJO.put("app_id", SDKDataConfig.getTzAppid(MainActivity.this));
            callBackJO.put("channel_id", SDKDataConfig.getTzChannelid(MainActivity.this));
            callBackJO.put("uuid", DeviceUtils.getUUID(MainActivity.this));

            JSONObject loginData = new JSONObject();
            loginData.put("user_id", result.optString("user_id"));
            loginData.put("token", result.optString("token"));
            // optInt returns 0 when is_new is missing or not numeric.
            loginData.put("is_new", result.optInt("is_new"));
            callBackJO.put("login_data", loginData);

            JSONObject systemInfo = new JSONObject();
            systemInfo.put("phone_model", DeviceUtils.getModel());
            systemInfo.put("system_version", DeviceUtils.getOSversion());
            systemInfo.put("phone_brand", DeviceUtils.getBrand());
            String cpuName = DeviceUtils.getCpuName();
            // A null or empty CPU name becomes ""; otherwise all spaces are removed, so "Generic
            // CPU 8" becomes "GenericCPU8", the same way loadWebUrl does it.
            if (TextUtils.isEmpty(cpuName)) {
                systemInfo.put("phone_cpu", "");
            } else {
                systemInfo.put("phone_cpu", cpuName.replaceAll(" ", ""));
            }
            systemInfo.put("notch_height", MainActivity.this.notch_height);
            // Always 0, which matches the bottom_height query parameter in loadWebUrl.
            systemInfo.put("bottom_height", 0);
            callBackJO.put("system_info", systemInfo);

            JSONObject cfg = new JSONObject(TZGamePlatform.getInstance().getYxCfg());
            callBackJO.put("app_info", cfg.optJSONObject("app_info"));
            Log.d(TAG, "onLoginResult app_info: " + cfg.optJSONObject("app_info"));
            callBackJO.put("channel_info", cfg.optJSONObject("channel_info"));
            Log.d(TAG, "onLoginResult channel_info: " + cfg.optJSONObject("channel_info"));

            // quote turns the JSON into a JavaScript string literal, so {"a":1} becomes
            // "{\"a\":1}" and the page receives a string to parse, not an object.
            String callBackJB = JSONObject.quote(callBackJO.toString());
            myWebview.loadUrl("javascript:" + loginCallbackFunName + "(" + callBackJB + ")");
            Log.d(TAG, "onLoginResult callBackJB sent");
            TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LOGIN_CALLBACK, callBackJB);
        } catch (JSONException e) {
            Log.e(TAG, "onLoginResult error = " + e.getMessage());
        }
        // 隐藏底部导航栏
        hideBottomUIMenu();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 网页加载到error页面监听
     */
    @Override
    public void loadErrorListener(String description) {
        // Only these two error descriptions show the error layout. If the layout is already
        // visible, the method returns at once, so the retry check below is skipped too.
        if (!TextUtils.isEmpty(description) && (description.equals("net::ERR_INTERNET_DISCONNECTED") || description.equals("net::ERR_CONNECTION_ABORTED"))) {
            if (errorShow.getVisibility() == View.VISIBLE) return;
            errorShow.setVisibility(View.VISIBLE);
        }
        // 加载失败了，每隔1s，尝试自动刷新网络
        if (description.equals("net::ERR_NETWORK_ACCESS_DENIED") && timer == null) {
            networkRetryCount = 0;
            timer = new Timer();
            // TimerTask 只能调度一次，每轮重试使用新的任务
            task = createRetryTask();
            // The first check runs after one second, then once every second until handler stops
            // the Timer.
            timer.schedule(task, 1000, 1000);
        }
    }

    @Override
    public void loadFinish(String url) {
        Log.d(TAG, "loadFinish url = " + url);
        // Any finished load hides the splash and the logout overlay. Dropping the window
        // background removes a drawable that the WebView now covers.
        webSplash.setVisibility(View.GONE);
        hideLogoutLoading();
        getWindow().setBackgroundDrawable(null);
        // 重置WebView恢复重载标志
        checkingContext = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The WebGL check applies only when the channel name from metadata equals this exact
        // string. Gaining focus runs the check, and losing focus pauses the WebView.
        if("jiuyou".equals(MetadataHelper.getChannelName(MainActivity.this))){
            Log.d(TAG, "onWindowFocusChanged");
            if (myWebview != null) {
                if (hasFocus) {
                    // 防止webView图像经常变成黑屏(纯黑)
                    checkWebGLContextAndReload();
                } else {
                    myWebview.onPause();
                }
            }
        }
    }

    /**
     * Used by the showTpp callbacks. It does nothing if the WebView has been destroyed or if the
     * function name or parameter is null or empty.
     */
    private void invokeJsCallback(String jsFunction, String jsonParam) {
        if (myWebview == null || TextUtils.isEmpty(jsFunction) || TextUtils.isEmpty(jsonParam)) {
            Log.e(TAG, "invokeJsCallback skipped, webView released or param empty");
            return;
        }
        try {
            // Quoted like the login payload, so the page receives the JSON as one string argument.
            String encoded = JSONObject.quote(jsonParam);
            myWebview.loadUrl("javascript:" + jsFunction + "(" + encoded + ")");
        } catch (Exception e) {
            Log.e(TAG, "invokeJsCallback error", e);
        }
    }

    /**
     * showTpp 结果回传 H5（errNo/errMsg）。
     */
    private String buildShowTppResultJson(boolean success, String errMsg) {
        // errNo is 0 on success and -1 on failure, and a null message becomes "". For example,
        // (false, null) gives {"errNo":-1,"errMsg":""}.
        JSONObject json = new JSONObject();
        try {
            json.put("errNo", success ? 0 : -1);
            json.put("errMsg", TextUtils.isEmpty(errMsg) ? "" : errMsg);
        } catch (JSONException e) {
            Log.e(TAG, "buildShowTppResultJson error", e);
        }
        return json.toString();
    }

    // 防止webView黑屏
    private void checkWebGLContextAndReload() {
        if (checkingContext){
            return;
        }
        checkingContext = true;

        // The script returns 'lost' if any canvas reports a lost WebGL context, and treats script
        // errors as 'ok'. A canvas that already holds a different context type gets null from
        // getContext and is skipped.
        String js =
                "(function(){try{var cs=document.getElementsByTagName('canvas');" +
                        "for(var i=0;i<cs.length;i++){var c=cs[i];var gl=null;" +
                        "try{gl=c.getContext('webgl2')||c.getContext('webgl')||c.getContext('experimental-webgl');}catch(e){}" +
                        "if(gl&&gl.isContextLost&&gl.isContextLost()){return 'lost';}}return 'ok';}catch(e){return 'ok';}})();";

        // evaluateJavascript hands back the result JSON-encoded, with quotes such as "\"lost\"",
        // so the check below uses contains rather than equals.
        myWebview.evaluateJavascript(js, result -> {
            // The WebView may be destroyed before this callback runs, so the guard is released and
            // nothing else is done.
            if (myWebview == null) {
                checkingContext = false;
                return;
            }
            if (result != null && result.contains("lost")) {
                Log.w(TAG, "检测到 WebGL 上下文已丢失，重新加载当前页面");
                myWebview.reload();
                // 稍等一会儿再恢复 WebView
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    myWebview.onResume();
                    // checkingContext 在重载完成后于 loadFinish 中重置
                }, 1000);
            } else {
                // Resumes the WebView that lost focus earlier and releases the guard straight
                // away, because no reload is pending.
                myWebview.onResume();
                checkingContext = false;
            }
        });
    }

    /**
     * Built when the activity is constructed; loadErrorListener replaces it with a fresh task for
     * each retry round.
     */
    TimerTask task = createRetryTask();

    /**
     * The task runs on the Timer's background thread and only posts a message to handler, so the
     * connectivity check and reload happen on the main thread.
     */
    private TimerTask createRetryTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = "";
                message.sendToTarget();
            }
        };
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (NetWorkUtils.isInternetAvailable(MainActivity.this)) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // Reloads the current page, not a rebuilt game URL.
                myWebview.reload();
            } else {
                networkRetryCount++;
                if (networkRetryCount >= NETWORK_RETRY_MAX_COUNT) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        }
    };

    /**
     * The JS function that openAlbumAndUpload receives as its result target.
     */
    private static final String OPEN_ALBUM_JS_CALLBACK = "nativeToJsFunObj.sendUploadMediaResult";

    @Override
    public void dataListener(String json) {
        Log.d(TAG, "dataListener data = " + json);
        try {

            JSONObject paramsJO = new JSONObject(json);
            String action = paramsJO.optString("action", "");
            String paramsStr = paramsJO.optString("data", "");
            JSONObject paramsJB = paramsJO.optJSONObject("data");

            switch (action) {
                case "gameLogin":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_GAME_LOGIN, "");
                    // Records where the login result goes. A cached login is replayed through
                    // doLogin without calling the SDK again; otherwise a new SDK login starts.
                    loginCallbackFunName = paramsJO.optString("callbackFunName", "");
                    setLoginBtnVisibility(false);
                    if (!TextUtils.isEmpty(loginResultMsg)) {
                        doLogin(loginResultMsg);
                    } else {
                        TZGamePlatform.getInstance().login(this);
                    }
                    break;
                case "switch2ServerChosePage":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_SWITCH_SERVER, "");
                    // Reloads the game URL with a new timestamp.
                    loadWebUrl();
                    break;
                case "pay":
                    // A repeated pay request returns from dataListener entirely, so nothing is
                    // logged or sent.
                    if (isFastMultiClick(myWebview)) {
                        Log.d(TAG, "拦截重复点击支付");
                        return;
                    }
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_PAY, "");
                    if (!TextUtils.isEmpty(paramsStr)) {
                        TZGamePlatform.getInstance().pay(this, paramsStr);
                    } else {
                        Log.e(TAG, "dataListener " + action + " params is empty");
                    }
                    break;
                case "reportData":
                    // This action is only logged and is not forwarded.
                    Log.d(TAG, "dataListener reportData = " + paramsStr);
                    break;
                case "reportRoleInfo":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_REPORT_ROLE_INFO, "");
                    if (paramsJB != null) {
                        // optInt returns 0 when is_reg is missing, so a missing flag calls
                        // enterGame; any value other than 0 or 1 does nothing.
                        if (paramsJB.optInt("is_reg") == 1) {
                            TZGamePlatform.getInstance().createRole(getRoleInfo(paramsJB));
                        } else if (paramsJB.optInt("is_reg") == 0) {
                            TZGamePlatform.getInstance().enterGame(getRoleInfo(paramsJB));
                        }
                    }
                    break;
                case "roleUpgrade":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_ROLE_UPGRADE, "");
                    if (paramsJB != null) {
                        TZGamePlatform.getInstance().roleUpGrade(getRoleInfo(paramsJB));
                    }
                    break;
                case "openCustomer":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_OPEN_CUSTOMER, "");
                    if (!TextUtils.isEmpty(paramsStr)) {
                        // openCustomer, openWJX and tzEvent all forward the raw data string to
                        // tzEvent and differ only in the log action they report.
                        TZGamePlatform.getInstance().tzEvent(paramsStr);
                    } else {
                        Log.e(TAG, "dataListener " + action + " params is empty");
                    }
                    break;
                case "openWJX":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_OPEN_WJX, "");
                   if (!TextUtils.isEmpty(paramsStr)) {
                        TZGamePlatform.getInstance().tzEvent(paramsStr);
                    } else {
                        Log.e(TAG, "dataListener " + action + " params is empty");
                    }
                    break;
                case "tzEvent":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_TZ_EVENT, "");
                    if (!TextUtils.isEmpty(paramsStr)) {
                        TZGamePlatform.getInstance().tzEvent(paramsStr);
                    } else {
                        Log.e(TAG, "dataListener " + action + " params is empty");
                    }
                    break;
                case "switchAccount":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_SWITCH_ACCOUNT, "");
                    TZGamePlatform.getInstance().logout(this);
                    break;
                case "exitLogin":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_EXIT_LOGIN, "");
                    // Finishing leads to onDestroy, which ends the process.
                    finish();
                    break;
                case "actionCopy":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_ACTION_COPY, "");
                    if (!TextUtils.isEmpty(paramsStr)) {
                        saveDataToClip(paramsStr);
                    } else {
                        Log.e(TAG, "dataListener " + action + " params is empty");
                    }
                    break;
                case "deleteFileCache":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_DELETE_FILE_CACHE, "");
                    // Clears the cache and also turns caching off; deleteAllCache below only
                    // clears, and disableCache only turns it off.
                    CacheManager.getInstance().deleteAllCache();
                    CacheManager.getInstance().setCacheEnabled(false);
                    break;
                case "uploadMedia":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_OPEN_ALBUM, "");
                    if (paramsJB != null) {
                        // The SDK receives the WebView and the callback name so it can deliver the
                        // upload result to the page.
                        TZGamePlatform.getInstance().openAlbumAndUpload(this, paramsJB, myWebview, OPEN_ALBUM_JS_CALLBACK);
                    } else {
                        Log.e(TAG, "dataListener " + action + " paramsJB is empty");
                    }
                    break;
                case "openUserCenter":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_OPEN_USER_CENTER, "");
                    TZGamePlatform.getInstance().openUserCenter(this);
                    break;
                case "showPopupDialog":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_SHOW_POPUP_DIALOG, "");
                    if (paramsJB != null) {
                        // popup_type defaults to 0 when it is missing.
                        TZGamePlatform.getInstance().showPopupDialog(this, paramsJB.optInt("popup_type"));
                    } else {
                        Log.e(TAG, "dataListener " + action + " paramsJB is empty");
                    }
                    break;
                case "trackEvent":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_TRACK_EVENT, "");
                    if (paramsJB != null) {
                        String eventName = paramsJB.optString("event_name", "");
                        String eventValue = paramsJB.optString("event_value", "");
                        if (!TextUtils.isEmpty(eventName)) {
                            TZGamePlatform.getInstance().trackEvent(eventName, eventValue);
                        } else {
                            Log.e(TAG, "dataListener " + action + " event_name is empty");
                        }
                    } else {
                        Log.e(TAG, "dataListener " + action + " paramsJB is empty");
                    }
                    break;
                case "getAllProductsInfo":
                    try {
                        // The SDK's product list must be a JSON array string. It is wrapped as
                        // {"products":[...]} and quoted, and a parse failure is caught here, so
                        // the other actions are not affected.
                        JSONArray productsArray = new JSONArray(TZGamePlatform.getInstance().getAllProductsInfo());
                        TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_GET_ALL_PRODUCTS_INFO, productsArray.toString());
                        JSONObject responseJson = new JSONObject();
                        responseJson.put("products", productsArray);
                        String jsParam = JSONObject.quote(responseJson.toString());
                        Log.d(TAG, "getAllProductsInfo jsParam = " + jsParam);
                        myWebview.loadUrl("javascript:nativeToJsFunObj.getAllProductsInfo(" + jsParam + ")");
                    } catch (JSONException je) {
                        Log.e(TAG, "dataListener " + action + " error = " + je.getMessage());
                    }
                    break;
                case "showCustomerService":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_SHOW_CUSTOMER_SERVICE, "");
                    TZGamePlatform.getInstance().showCustomerService(this);
                    break;
                case "gameLoginNoCache":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_GAME_LOGIN_NO_CACHE, "");
                    // Unlike gameLogin, this always starts a fresh SDK login, ignores
                    // loginResultMsg, and leaves the login button as it is.
                    loginCallbackFunName = paramsJO.optString("callbackFunName", "");
                    TZGamePlatform.getInstance().login(this);
                    break;
                case "deleteAllCache":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_DELETE_ALL_CACHE, "");
                    CacheManager.getInstance().deleteAllCache();
                    break;
                case "deleteCacheByUrl":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_DELETE_CACHE_BY_URL, "");
                    // A non-empty "url" is required inside the data object. The log shows the
                    // whole data string next to the result of the delete.
                    if (paramsJB != null && !TextUtils.isEmpty(paramsJB.optString("url"))) {
                        Log.d(TAG, "删除指定URL缓存: " + paramsStr + ", 结果: "
                                + CacheManager.getInstance().deleteCacheByUrl(paramsJB.optString("url")));
                    } else {
                        Log.e(TAG, "dataListener " + action + " params is empty");
                    }
                    break;
                case "disableCache":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_CACHE_DISABLE, "");
                    CacheManager.getInstance().setCacheEnabled(false);
                    Log.d(TAG, "缓存已禁用");
                    break;
                case "showRefundPage":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_SHOW_REFUND_PAGE, "");
                    TZGamePlatform.getInstance().showRefundPage(this);
                    break;
                case "requestMerchantTransfer":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_GET_TRANSFER_INFO, "");
                    if (paramsJB != null) {
                        // Missing fields are passed as "", and the SDK reports back to the named
                        // JS function through the WebView.
                        TZGamePlatform.getInstance().getTransferInfo(
                                MainActivity.this,
                                paramsJB.optString("apply_order_id"),
                                paramsJB.optString("path"),
                                paramsJB.optString("env_version"),
                                myWebview,
                                "nativeToJsFunObj.requestMerchantTransferCall"
                        );
                    } else {
                        Log.e(TAG, "dataListener " + action + " paramsJB is empty");
                    }
                    break;
                case "openURL":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_OPEN_URL, "");
                    if (paramsJB != null) {
                        String url = paramsJB.optString("url", "");
                        // 使用系统默认浏览器打开
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e(TAG, "dataListener " + action + " no app to handle url=" + url, e);
                        }
                    } else {
                        Log.e(TAG, "dataListener " + action + " paramsJB is empty");
                    }
                    break;
                case "showTpp":
                    TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LISTENER_SHOW_TPP, "");
                    // Both outcomes reach the page through the same JS function, told apart by
                    // errNo.
                    TZGamePlatform.getInstance().showTpp(MainActivity.this, new TzCallback<String>() {
                        @Override
                        public void onSuccess(String msg) {
                            invokeJsCallback(
                                    SHOW_TPP_JS_CALLBACK,
                                    buildShowTppResultJson(true, msg));
                        }

                        @Override
                        public void onFail(int code, String error) {
                            invokeJsCallback(
                                    SHOW_TPP_JS_CALLBACK,
                                    buildShowTppResultJson(false, error));
                        }
                    });
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * paramsJB to Map
     */
    private Map<String, Object> getRoleInfo(JSONObject paramsJB) {
        // Maps the page's keys to the SDK's keys, for example user_id to uid, role_nick to
        // role_name and level to role_level. Every value becomes a string, and missing keys become
        // "", so {"level":12} gives role_level "12".
        Map<String, Object> roleInfo = new HashMap<>();
        roleInfo.put("uid", paramsJB.optString("user_id"));
        roleInfo.put("server_id", paramsJB.optString("server_id"));
        roleInfo.put("server_name", paramsJB.optString("server_name"));
        roleInfo.put("role_id", paramsJB.optString("role_id"));
        roleInfo.put("role_name", paramsJB.optString("role_nick"));
        roleInfo.put("role_level", paramsJB.optString("level"));
        roleInfo.put("vip_level", paramsJB.optString("vip_level"));
        roleInfo.put("create_role_time", paramsJB.optString("create_role_time"));
        roleInfo.put("has_gold", paramsJB.optString("has_gold"));
        return roleInfo;
    }

    /**
     * 复制文本到剪切板
     */
    protected void saveDataToClip(String text) {
        // Only the text matters; the clip label is a fixed placeholder string.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // 异步刷新所有HitCount到磁盘，避免UI线程阻塞
        CacheManager.getInstance().flushAllHitCountsAsync();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Stops the retry Timer, queued handler messages and the logout timeout, so none of them
        // runs against views after teardown.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        logoutLoadingHandler.removeCallbacks(logoutLoadingTimeoutRunnable);
        // The WebView is torn down before the process exits.
        destroyWebView();
        System.exit(0);
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    /**
     * Rebuilds the game URL from GAME_URL on every call by appending query parameters after any
     * that GAME_URL already has; Uri.Builder encodes each value. It is used at init, on logout and
     * on switch2ServerChosePage.
     */
    private void loadWebUrl() {

        Uri base = Uri.parse(GAME_URL);
        Uri.Builder builder = base.buildUpon();
        // 添加链接参数
        builder.appendQueryParameter("v", String.valueOf(System.currentTimeMillis()));
        builder.appendQueryParameter("platform", "android");
        builder.appendQueryParameter("app_id", SDKDataConfig.getTzAppid(MainActivity.this));
        builder.appendQueryParameter("channel_id", SDKDataConfig.getTzChannelid(MainActivity.this));
        builder.appendQueryParameter("notch_height", String.valueOf(notch_height));
        builder.appendQueryParameter("bottom_height", "0");
        builder.appendQueryParameter("uuid", DeviceUtils.getUUID(MainActivity.this));
        builder.appendQueryParameter("phone_model", DeviceUtils.getModel());
        builder.appendQueryParameter("sys_ver", DeviceUtils.getOSversion());
        // A fixed value the page receives on every load.
        builder.appendQueryParameter("tz_kefu_qq", "onLine");
        String cpuName = DeviceUtils.getCpuName();
        if (TextUtils.isEmpty(cpuName)) {
            builder.appendQueryParameter("cpu_name", "");
        } else {
            builder.appendQueryParameter("cpu_name", cpuName.replaceAll(" ", ""));
        }
        // 构建新的URI
        final String webUrl = builder.toString();
        Log.d(TAG, "loadWebUrl webUrl = " + webUrl);
        // Logged after loadUrl is called; the log does not mean the page has loaded.
        myWebview.loadUrl(webUrl);
        TZHttpManager.getInstance().sdkLog(MainActivity.this, LogAction.TZ_H5_SDK_LOAD_URL, "");
    }

    /**
     * Stops loading and replaces the clients with inert ones, then detaches the WebView from its
     * parent before destroy. Setting the field to null makes the null checks in invokeJsCallback,
     * onWindowFocusChanged and the WebGL callback skip their work.
     */
    public void destroyWebView() {
        Log.d(TAG, "destroyWebView");
        if (myWebview != null) {
            Log.d(TAG, "clear webview");
            myWebview.stopLoading();
            myWebview.setWebViewClient(new WebViewClient());
            myWebview.setWebChromeClient(null);
            myWebview.setOnTouchListener(null);
            if (myWebview.getParent() != null && myWebview.getParent() instanceof ViewGroup) {
                ((ViewGroup) myWebview.getParent()).removeView(myWebview);
            }
            myWebview.destroy();
            myWebview = null;
        }
    }

    /**
     * The callback is removed before it is posted, so repeated logouts restart a single 15 s
     * window instead of stacking several timeouts.
     */
    private void showLogoutLoading() {
        logoutLoading.setVisibility(View.VISIBLE);
        logoutLoadingHandler.removeCallbacks(logoutLoadingTimeoutRunnable);
        logoutLoadingHandler.postDelayed(logoutLoadingTimeoutRunnable, LOGOUT_LOADING_TIMEOUT_MS);
    }
}
