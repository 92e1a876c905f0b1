/*
 * Acts as a singleton facade between the game and the channel SDK. It loads the aggregate
 * ChannelApi implementation by reflection and forwards init, login, pay, role events, lifecycle
 * callbacks and other calls to it, posting many of them to the UI thread through an Activity.
 * Around those calls it sends SDK log events through TZHttpManager, starts Bugly crash reporting,
 * runs the OAID and ttRequest logic, and notifies the ad SDKs TzAdSdk and DyGBSdk. Results come
 * back through ProxyGameGlobalListener, which records userId and token on login, clears them on
 * logout, reports analytics and then hands each result to the game's listener. Call
 * applicationOnCreate or init before any method that reads appContext, and init or onCreate before
 * calls that post through the stored Activity.
 */
package com.ralvenor.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.galtenor.lbsdk.EvenTrackHelper;
import com.galtenor.lbsdk.LebianSdk;
import com.tencent.bugly.crashreport.CrashReport;
import com.ralvenor.common.api.ChannelApi;
import com.ralvenor.common.base.config.LogAction;
import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.base.http.api.TZHttpManager;
import com.ralvenor.common.callback.TZGameGlobalListener;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.plugin.DyGBSdk;
import com.ralvenor.common.plugin.TzAdSdk;
import com.ralvenor.common.plugin.oaid.OAIDHelper;
import com.ralvenor.common.plugin.oaid.OAIDListener;
import com.ralvenor.common.reflection.Clazz;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.utils.MetadataHelper;
import com.ralvenor.common.utils.SDKEquipment;
import com.ralvenor.common.utils.SDKUtils;
import com.ralvenor.common.utils.ToastUtils;
import com.ralvenor.common.utils.WebViewDataLockHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏SDK平台类
 *
 */
public class TZGamePlatform implements ChannelApi {
    //聚合SDK实现类
    private ChannelApi gameSdk = null;

    /**
     * Application context, also read by the static proxy listener. init sets it only while it is
     * still null, but every applicationOnCreate call replaces it.
     */
    private static Context appContext;

    /**
     * Activity used to post role, intent, result, event and exit-dialog calls to the UI thread.
     * Only the first Activity given to init or onCreate is kept; later ones are ignored while this
     * field is non-null.
     */
    private Activity mActivity;

    /**
     * The session token and userId below are filled by ProxyGameGlobalListener.onLoginResult from
     * the login JSON and reset to empty strings on logout. Both stay null until the first
     * successful login.
     */
    private String token;

    private String userId;

    /** 主线程Handler */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** 支付防重点击，将每次支付调用的时间戳存于此处*/
    private long lastPayTime = 0;
    /**
     * Minimum gap between accepted pay calls. A call 500 ms after the last accepted one is
     * dropped; a call 800 ms or more after it goes through, because the check is a strict
     * less-than.
     */
    private static final long PAY_CLICK_INTERVAL = 800; // ms

    /**
     * Looks up the aggregate implementation by class name and invokes its static getInstance. If
     * the class or method is missing or the call throws, the stack trace is printed and gameSdk
     * stays null; init checks for that case and logs an error instead of starting the channel SDK.
     */
    private TZGamePlatform() {
        try {
            gameSdk = (ChannelApi) Class.forName("com.ralvenor.common.juhesdk.GameSdk")
                    .getMethod("getInstance").invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the single instance, created lazily by the holder class the first time it is
     * touched. JVM class initialisation guarantees that construction happens only once, even
     * across threads.
     */
    public static TZGamePlatform getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final TZGamePlatform INSTANCE = new TZGamePlatform();
    }

    /**
     * 获取游戏全局Context
     * @return  Context
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * 获取主线程Handler
     * @return  Handler
     */
    public static Handler getMainHandler() {
        return sMainHandler;
    }

    /**
     * 获取当前Activity
     *
     * @return
     */
    public Activity getCurActivity() {
        // Returns the Activity kept by init or onCreate, or null before either has run.
        return mActivity;
    }

    @Override
    public void init(final Activity activity, HashMap<String, Object> params, final TZGameGlobalListener listener) {
        LogUtils.d("TZGamePlatform init is called");
        // Only the first context is kept here, because applicationOnCreate may already have set
        // it.
        if (appContext == null) {
            appContext = activity.getApplicationContext();
        }

        // 乐变插件隐私协议 需先查询是否存在
        try {
            // The plugin class is checked at runtime, so builds without LebianSdk skip this block.
            // Any exception from the plugin calls is caught and logged, so the rest of init still
            // runs.
            if (Clazz.isDependency("com.galtenor.lbsdk.LebianSdk")) {
                LogUtils.d("TZGamePlatform init, 乐变插件存在");
                // Marks privacy consent in the plugin and logs that step before registering its
                // update listener.
                LebianSdk.setPrivacyChecked(activity.getApplication());

                TZHttpManager.getInstance().sdkLog(activity, LogAction.LB_PRIVACY_CHECKED, "");
                // 乐变插件更新事件回调
                EvenTrackHelper.getInstance(activity).setUpdateEventTrack(new EvenTrackHelper.UpdateCallBack() {
                    // Each plugin update stage is mirrored as an SDK log event. onMergeProgress
                    // and onDownloadSize are only written to the local log.
                    @Override
                    public void onStart() {
                        LogUtils.d("TZGamePlatform lebian updateEvent -- onStart");

                        TZHttpManager.getInstance().sdkLog(activity, LogAction.LB_DOWNLOAD_START, "");
                    }

                    @Override
                    public void onDownloadProgress(int percent) {
                        LogUtils.d("TZGamePlatform lebian updateEvent -- onDownloadProgress: " + percent);

                        // Progress values of exactly 99 and 100 become the merge-end and
                        // update-end log events; every other percentage is logged locally only.
                        if (percent == 99) {
                            TZHttpManager.getInstance().sdkLog(activity, LogAction.LB_MERGE_END, "");
                        } else if (percent == 100) {
                            TZHttpManager.getInstance().sdkLog(activity, LogAction.LB_UPDATE_END, "");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        LogUtils.e("TZGamePlatform lebian updateEvent -- onError: " + error);

                        // The plugin's error text is sent as the payload of the error log event.
                        TZHttpManager.getInstance().sdkLog(activity, LogAction.LB_ERROR, error);
                    }

                    @Override
                    public void onMergeStart() {
                        LogUtils.d("TZGamePlatform lebian updateEvent -- onMergeStart: ");

                        TZHttpManager.getInstance().sdkLog(activity, LogAction.LB_MERGE_START, "");
                    }

                    @Override
                    public void onMergeProgress(float progress) {
                        LogUtils.d("TZGamePlatform lebian updateEvent -- onMergeProgress: " + progress);
                    }

                    @Override
                    public void onDownloadSize(long downloaded, long total) {
                        LogUtils.d("TZGamePlatform lebian updateEvent -- onDownloadSize: " + downloaded + ", " + total);
                    }
                });
            } else {
                LogUtils.d("TZGamePlatform init, 乐变插件不存在");
            }
        } catch (Exception e) {
            LogUtils.e("TZGamePlatform init, 调用乐变隐私接口异常: " + e.getMessage());
        }

        // SDK调用日志
        TZHttpManager.getInstance().sdkLog(activity.getApplicationContext(), LogAction.TZ_SDK_INIT, "");

        // 初始化Bugly
        initBugly(activity.getApplicationContext());
        // 获取OAID
        getOaid(activity.getApplicationContext());

        // Keeps the first Activity, the same rule onCreate applies. Logging, Bugly and the OAID
        // step above have already run at this point, even if the network check below ends init.
        if (mActivity == null) {
            mActivity = activity;
        }

        // 网络监测
        if (!SDKUtils.isNetworkAvailable(activity)) {
            // With no network, init shows a toast and returns before the channel SDK, TzAdSdk and
            // DyGBSdk are initialised, so no init result comes from this call.
            ToastUtils.showToast(activity, LayoutUtil.getStringByName("tz_no_network_tips", activity), true);
            return;
        }

        // Null when the reflective lookup in the constructor failed; in that case only an error is
        // logged and nothing is initialised further.
        if (gameSdk == null) {
            LogUtils.e("聚合SDK实现类（com.ralvenor.common.juhesdk.GameSdk）未实例化成功");
        } else {
            // Channel init and the two ad SDK inits are posted to the UI thread in this order. The
            // game's listener is wrapped so the proxy can record the session and log results
            // before passing them on.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProxyGameGlobalListener proxyListener = new ProxyGameGlobalListener(listener);

                    gameSdk.init(activity, params, proxyListener);

                    TzAdSdk.getInstance().init(activity);

                    DyGBSdk.getInstance().init(activity);
                }
            });
        }
    }

    /**
     * Decides whether to fetch an OAID and when to send ttRequest. It returns early when metadata
     * disables activation, and for the five channel names in the first check it makes neither an
     * OAID lookup nor a ttRequest.
     */
    private void getOaid(Context context) {
        if (!MetadataHelper.isEnableActive(context)) {
            return;
        }

        String channel = MetadataHelper.getChannelName(context);
        if ("huawei".equals(channel) || "honor".equals(channel)
                || "oppo".equals(channel) || "vivo".equals(channel)
                || "xiaomi".equals(channel)) {
            return;
        }

        // With an OAID already cached, no lookup is needed, so only ttRequest is sent.
        String oaid = SDKDataConfig.getOaid(context);
        if (!TextUtils.isEmpty(oaid)) {
            getTT(context);
            return;
        }

        // Every remaining channel except the one named here sends ttRequest once, without fetching
        // an OAID.
        if (!"ralvenor".equals(channel)) {
            // 非天宗渠道请求TT
            getTT(context);
            return;
        }

        // 天宗渠道请求TT后再获取OAID
        getTT(context);

        // On the named channel ttRequest has already gone out without an OAID. The asynchronous
        // lookup below stores the result and sends ttRequest a second time, so a successful lookup
        // produces two requests and a failure leaves only the first.
        LogUtils.d("开始获取oaid");

        OAIDHelper.getOAID(context, new OAIDListener() {
            @Override
            public void onSuccess(String oaid) {
                LogUtils.d("获取oaid成功: " + oaid);
                // Caching the value makes the next getOaid call take the cached branch instead of
                // looking the OAID up again.
                SDKDataConfig.setOaid(context, oaid);
                getTT(context);
            }

            @Override
            public void onFail(String errMsg) {
                LogUtils.e("获取oaid失败：" + errMsg);
            }
        });
    }

    /**
     * @description 初始化bugly
     * @param context
     * @return void
     */
    private void initBugly(Context context) {
        // Bugly starts only when metadata holds an app id; an empty id skips crash reporting
        // entirely.
        String buglyId = MetadataHelper.getBuglyAppId(context);
        if (TextUtils.isEmpty(buglyId)) {
            return;
        }

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setDeviceID(DeviceUtils.getUUID(context));
        strategy.setDeviceModel(DeviceUtils.getModel());
        strategy.setAppChannel(SDKDataConfig.getTzChannelid(context));

        // Builds the SDK version from three string resources. With base 2, aggregate empty and
        // channel 5 it becomes 2.0.5. If the base part is empty, the whole version is 0 whatever
        // the other two hold.
        String sdkHeadVer = LayoutUtil.getStringByName("tz_base_app_ver", context);
        String sdkJuheVer = LayoutUtil.getStringByName("tz_sdk_juhe_ver", context);
        String sdkChannelVer = LayoutUtil.getStringByName("tz_sdk_channel_ver", context);
        sdkJuheVer = TextUtils.isEmpty(sdkJuheVer) ? "0" : sdkJuheVer;
        sdkChannelVer = TextUtils.isEmpty(sdkChannelVer) ? "0" : sdkChannelVer;

        String version = "0";
        if (!TextUtils.isEmpty(sdkHeadVer)) {
            version = sdkHeadVer + "." + sdkJuheVer + "." + sdkChannelVer;
        }

        String gameVer = LayoutUtil.getStringByName("tz_app_cur_ver_code", context);
        gameVer = TextUtils.isEmpty(gameVer) ? "0" : gameVer;

        // Joins channel id, SDK version and game version code with hyphens. For example, channel
        // 1001, version 2.0.5 and game code 37 give 1001-2.0.5-37.
        strategy.setAppVersion(SDKDataConfig.getTzChannelid(context) + "-" + version + "-" + gameVer);
        LogUtils.d("初始化Bugly");
        // The third argument is Bugly's debug flag, passed here as false.
        CrashReport.initCrashReport(context, buglyId, false, strategy);
    }

    /**
     * Sends ttRequest through the shared HTTP manager; one getOaid pass may call this up to twice.
     */
    private void getTT(Context context) {
        TZHttpManager.getInstance().ttRequest(context);
    }

    /**
     * Back callback registered in onCreate on API 33 and later and removed in onDestroy. It is
     * kept in a field so the same object can be unregistered.
     */
    private OnBackInvokedCallback onBackInvokedCallback;
    @Override
    public void login(final Activity activity) {
        // The login log uses appContext, so init or applicationOnCreate must run before login.
        TZHttpManager.getInstance().sdkLog(appContext,
                LogAction.TZ_SDK_LOGIN, "");
        LogUtils.d("TZGamePlatform login is called");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.login(activity);
            }
        });
    }

    /**
     * Does nothing; login results reach this class through ProxyGameGlobalListener.onLoginResult.
     */
    @Override
    public void reportLoginResult(String result) {

    }

    /**
     * Ignores the given state.
     */
    public void setLoginState(boolean state) {

    }

    @Override
    public void logout(final Activity activity) {
        LogUtils.d("TZGamePlatform logout is called");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.logout(activity);

                // The local session is cleared here only when the channel SDK does not intercept
                // logout; otherwise only the proxy's onLogOut clears it.
                if (!gameSdk.interceptsLogout()) {
                    userId = "";
                    token = "";
                }
            }
        });
    }

    @Override
    public void pay(final Activity activity, final String payMsg) {
        LogUtils.d("TZGamePlatform pay is called. payMsg = " + payMsg);

        long currentTimeMillis = System.currentTimeMillis();
        // A lastPayTime of 0 means no pay has been accepted yet, so the first call passes.
        // Rejected calls do not move the timestamp, so the window is always measured from the last
        // accepted call.
        if (lastPayTime > 0 && currentTimeMillis - lastPayTime < PAY_CLICK_INTERVAL) {
            LogUtils.d("TZGamePlatform pay: 点击过于频繁，忽略本次支付请求。距离上次点击间隔: " + (currentTimeMillis - lastPayTime) + "ms");
            return;
        }
        // The stamp is taken before logging and posting, so a second tap within 800 ms during the
        // channel's pay flow is dropped.
        lastPayTime = currentTimeMillis;

        TZHttpManager.getInstance().sdkLog(appContext,
                LogAction.TZ_SDK_PAY, payMsg);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.pay(activity, payMsg);

                // 抖音过度广
                DyGBSdk.getInstance().setPayParams(activity, payMsg);
            }
        });
    }

    @Override
    public void createRole(final Map<String, Object> map) {
        LogUtils.d("TZGamePlatform createRole is called. map = " + map.toString());
        // Posts through mActivity, so init or onCreate must run first. role_id must be a String or
        // the cast fails inside the runnable. The user id passed is whatever the last login
        // stored, or null if there has been none.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.createRole(map);

                // 抖音过度广
                DyGBSdk.getInstance().onRoleRegister(mActivity, getUserId(), (String) map.get("role_id"));
            }
        });
    }

    @Override
    public void enterGame(final Map<String, Object> map) {
        LogUtils.d("TZGamePlatform enterGame is called. map = " + map.toString());
        // Logs the whole map as the event payload, then forwards it. It reports a role login to
        // DyGBSdk with the same role_id rule as createRole and a fixed last value of 0.
        TZHttpManager.getInstance().sdkLog(appContext,
                LogAction.TZ_SDK_ENTER_GAME, map.toString());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.enterGame(map);

                // 抖音过度广
                DyGBSdk.getInstance().onRoleLogin(mActivity, getUserId(), (String) map.get("role_id"),
                        "0"
                );
            }
        });
    }

    @Override
    public void roleUpGrade(final Map<String, Object> map) {
        // Only forwards to the channel SDK, with no SDK log or ad event.
        LogUtils.d("TZGamePlatform roleUpGrade is called. map = " + map.toString());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.roleUpGrade(map);
            }
        });
    }

    @Override
    public boolean hasExitGameDialog() {
        // Answered by the channel SDK on the calling thread, unlike showExitGameDialog, which is
        // posted.
        return gameSdk.hasExitGameDialog();
    }

    @Override
    public void showExitGameDialog(final Activity activity) {
        // Posts through the stored Activity but shows the dialog on the Activity passed in.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.showExitGameDialog(activity);
            }
        });
    }

    @Override
    public void applicationOnCreate(Context context) {
        // Unlike init, this replaces appContext every time. It forwards to the channel SDK before
        // starting TzAdSdk and DyGBSdk for the process.
        appContext = context;
        gameSdk.applicationOnCreate(context);

        // 广告SDK
        TzAdSdk.getInstance().appOnCreate(context);

        // 抖音过度广
        DyGBSdk.getInstance().appOnCreate(context);
    }

    @Override
    public void attachBaseContext(Application application, Context context) {
        // The WebView data directory is handled before the channel SDK receives attachBaseContext.
        WebViewDataLockHandler.handleWebViewDir(context);
        gameSdk.attachBaseContext(application, context);
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        // The application-level callbacks here and in the next few methods are forwarded unchanged
        // on the caller's thread.
        gameSdk.onConfigurationChanged(context, newConfig);
    }

    @Override
    public void onTerminate(Context context) {
        gameSdk.onTerminate(context);
    }

    @Override
    public void onLowMemory(Context context) {
        gameSdk.onLowMemory(context);
    }

    @Override
    public void onTrimMemory(Context context, int level) {
        gameSdk.onTrimMemory(context, level);
    }

    @Override
    public void onCreate(final Activity activity, final Bundle savedInstanceState) {
        if (mActivity == null) {
            mActivity = activity;
        }

        // On Android 13 and later, a system back gesture is turned into a synthetic back key-down
        // dispatched to the Activity, so code that listens for KEYCODE_BACK still sees it. Only
        // the down action is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = () -> {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            };
            activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    onBackInvokedCallback);
        }

        // Channel, TzAdSdk and DyGBSdk onCreate calls run in this order. When the caller is
        // already on the UI thread, runOnUiThread runs them immediately instead of queueing them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.onCreate(activity, savedInstanceState);

                // 广告SDK
                TzAdSdk.getInstance().onCreate(activity);

                // 抖音过度广
                DyGBSdk.getInstance().onCreate(activity);

                LogUtils.d("TZGamePlatform onCreate is called");
            }
        });
    }

    @Override
    public void onStart(final Activity activity) {
        // onStart through onStop each post to the Activity passed in, not the stored one. Of
        // these, only onResume and onPause also notify TzAdSdk.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.onStart(activity);
                LogUtils.d("TZGamePlatform onStart is called");
            }
        });
    }

    @Override
    public void onRestart(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.onRestart(activity);
                LogUtils.d("TZGamePlatform onRestart is called");
            }
        });
    }

    @Override
    public void onResume(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.onResume(activity);

                // 广告SDK
                TzAdSdk.getInstance().onResume(activity);

                LogUtils.d("TZGamePlatform onResume is called");
            }
        });
    }

    @Override
    public void onPause(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.onPause(activity);

                // 广告SDK
                TzAdSdk.getInstance().onPause(activity);

                LogUtils.d("TZGamePlatform onPause is called");
            }
        });
    }

    @Override
    public void onStop(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.onStop(activity);
                LogUtils.d("TZGamePlatform onStop is called");
            }
        });
    }

    @Override
    public void onDestroy(final Activity activity) {
        // The back callback is removed synchronously, before the posted teardown runs. The field
        // is cleared so a later onDestroy does not unregister it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (onBackInvokedCallback != null) {
                activity.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(onBackInvokedCallback);
                onBackInvokedCallback = null;
            }
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // galtenor release
                if (Clazz.isDependency("com.galtenor.lbsdk.LebianSdk")) {
                    // The plugin's event tracker is released only when the plugin class exists,
                    // matching the check in init, and before the channel SDK tears down.
                    EvenTrackHelper.getInstance(activity).release();
                }

                gameSdk.onDestroy(activity);
                LogUtils.d("TZGamePlatform onDestroy is called");
            }
        });
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // onNewIntent, onActivityResult and onRequestPermissionsResult receive no Activity, so
        // they post through the stored mActivity and need init or onCreate to have run.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.onNewIntent(intent);

                // 抖音过度广
                DyGBSdk.getInstance().onNewIntent(mActivity, intent);

                LogUtils.d("TZGamePlatform onNewIntent is called");
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.onActivityResult(requestCode, resultCode, intent);
                LogUtils.d("TZGamePlatform onActivityResult is called");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
                LogUtils.d("TZGamePlatform onRequestPermissionsResult is called");
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State save and restore, and the configuration change below, are forwarded synchronously
        // without posting.
        gameSdk.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle saveInstanceState) {
        gameSdk.onRestoreInstanceState(saveInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        gameSdk.onConfigurationChanged(newConfig);
    }

    /**
     * 静态内部类，GameGlobalListener代理类
     */
    static class ProxyGameGlobalListener implements TZGameGlobalListener {
        /**
         * The game's listener. Each callback first does the proxy's bookkeeping (session fields,
         * ad events, SDK logs) and then notifies the game, except onInitResult, which notifies the
         * game first and logs afterwards.
         */
        TZGameGlobalListener listener;

        public ProxyGameGlobalListener(TZGameGlobalListener listener) {
            this.listener = listener;
        }

        @Override
        public void onInitResult(int resultCode, String msg) {
            listener.onInitResult(resultCode, msg);

            // A result code of 1 means success; any other value is a failure. A failure toast is
            // shown only when the overseas flag reads "1".
            if (resultCode == 1) {
                TZHttpManager.getInstance().sdkLog(appContext,
                        LogAction.TZ_SDK_INIT_SUCCESS, msg);
            } else {
                TZHttpManager.getInstance().sdkLog(appContext,
                        LogAction.TZ_SDK_INIT_FAIL, msg);

                if ("1".equals(SDKDataConfig.getTzIsOverseas(appContext))) {
                    ToastUtils.showToast(appContext,
                            LayoutUtil.getStringByName("tz_init_fail_tips", appContext)
                            , true);
                }
            }
        }

        @Override
        public void onLoginResult(int resultCode, String msg) {
            // On success, the message is parsed as JSON. user_id and token default to empty
            // strings when absent. An is_new of 1 sends register events; any other value,
            // including a missing one, sends login events and DyGBSdk's authorisation prompt.
            if (resultCode == 1) {
                try {
                    // If msg is not valid JSON, the exception is caught: the session fields keep
                    // their previous values and no ad events fire, but the success log and the
                    // game callback still run.
                    JSONObject json = new JSONObject(msg);
                    String userId = json.optString("user_id");
                    String token = json.optString("token");
                    getInstance().userId = userId;
                    getInstance().token = token;

                    int isNew = json.optInt("is_new");

                    // 广告SDK
                    TzAdSdk.getInstance().setUserUniqueID(userId);

                    if (isNew == 1) {
                        // 广告SDK-注册事件
                        TzAdSdk.getInstance().registerEvent(getInstance().getAppContext());

                        // 抖音过度广
                        DyGBSdk.getInstance().registerEvent(getInstance().getAppContext(), userId);
                    } else {
                        // 广告SDK-登录事件
                        TzAdSdk.getInstance().loginEvent(getInstance().getAppContext());

                        // 抖音过度广
                        DyGBSdk.getInstance().loginEvent(getInstance().getAppContext(), userId, "0");


                        // 抖音过度广联运二次授权弹窗
                        DyGBSdk.getInstance().showOAuthAlert(getInstance().mActivity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                TZHttpManager.getInstance().sdkLog(appContext,
                        LogAction.TZ_SDK_LOGIN_SUCCESS, msg);
            } else {
                TZHttpManager.getInstance().sdkLog(appContext,
                        LogAction.TZ_SDK_LOGIN_FAILURE, msg);
            }

            listener.onLoginResult(resultCode, msg);
        }

        @Override
        public void onPayResult(int resultCode, String msg) {
            // Ad pay events fire only when the success JSON has isTzAdReport set to true. A
            // missing key or an unparsable message leaves the flag false, so only the SDK log and
            // the game callback happen.
            if (resultCode == 1) {
                boolean tzAdReport = false;
                try {
                    JSONObject json = new JSONObject(msg);
                    tzAdReport = json.optBoolean("isTzAdReport");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (tzAdReport) {
                    TzAdSdk.getInstance().payEvent(getInstance().getAppContext(), msg);

                    // 抖音过度广
                    DyGBSdk.getInstance().payEvent(getInstance().getAppContext());
                }

                TZHttpManager.getInstance().sdkLog(appContext,
                        LogAction.TZ_SDK_PAY_SUCCESS, msg);
            } else {
                TZHttpManager.getInstance().sdkLog(appContext,
                        LogAction.TZ_SDK_PAY_FAILURE, msg);
            }

            listener.onPayResult(resultCode, msg);
        }

        @Override
        public void onLogOut() {
            // Clears the session before telling the game, so getUserId returns an empty string
            // inside the game's onLogOut handler.
            getInstance().userId = "";
            getInstance().token = "";

            listener.onLogOut();
        }

        @Override
        public void doExitGame() {
            listener.doExitGame();
        }
    }

    /**
     * 获取userId
     * @return
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 获取token
     * @return
     */
    public String getToken() {
        return token;
    }

    /**
     * 获取天宗渠道的引导界面类，其他渠道返回null
     *
     * @return
     */
    public Class<?> getSplashClass() {
        // Reads the channel name from appContext. Names starting with the prefix checked here,
        // except the one excluded name, get the guide Activity class loaded by name; every other
        // name, or a missing class, returns null.
        String channelName = MetadataHelper.getChannelName(appContext);
        if (channelName.startsWith("ralvenor")) {
            if (!"tianzongtest".equals(channelName)) {
                try {
                    return Class.forName("com.ralvenor.channel.ralvenor.activity.UserGuideActivity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * 获取uuid
     * @return
     */
    public String getUuid() {
        // Uses appContext, so it needs init or applicationOnCreate to have run first.
        return DeviceUtils.getUUID(appContext);
    }

    /**
     * 设备信息
     * @param context
     * @param channelId
     * @return
     */
    public String getEquipment(Context context, String channelId) {
        String uuid = DeviceUtils.getUUID(context);
        String imei = SDKEquipment.getInstance().getDeviceId(context);

        // Builds a flat JSON object of identifiers and device facts and writes it to logcat under
        // the tag TZ. If any put throws, the method returns an empty string.
        JSONObject object = new JSONObject();
        try {
            object.put("uuid", uuid);
            object.put("ChannelId", channelId);
            object.put("Imei", imei);

            object.put("phone_model", DeviceUtils.getModel()); // 设备型号
            object.put("phone_ver", DeviceUtils.getOSversion()); // 系统版本
            object.put("brand", DeviceUtils.getBrand()); // 手机品牌

            object.put("device_type", DeviceUtils.getDeviceType(context)); // 设备类型
            object.put("app_platform", DeviceUtils.getAppPlatform()); // 应用平台
            object.put("cpu_arch", DeviceUtils.getCpuArch()); // CPU架构
            object.put("lang", DeviceUtils.getLanguage()); // 语言

            android.util.Log.i("TZ", object.toString());
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public String getValue(String key) {
       // getValue, getYxCfg and realNameSuccess are forwarded synchronously on the caller's
       // thread.
       return gameSdk.getValue(key);
    }

    @Override
    public String getYxCfg() {
        return gameSdk.getYxCfg();
    }

    @Override
    public void realNameSuccess() {
        gameSdk.realNameSuccess();
    }

    @Override
    public void tzEvent(final String json) {
        // tzEvent and openCustomerService write the raw JSON to logcat, then post the forward
        // through mActivity.
        android.util.Log.i("TZ", "tzEvent：" +  json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.tzEvent(json);
                LogUtils.d("TZGamePlatform tzEvent is called");
            }
        });
    }

    @Override
    public void openCustomerService(final String json) {
        android.util.Log.i("TZ", "openCustomerService：" +  json);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.openCustomerService(json);
                LogUtils.d("TZGamePlatform openCustomerService is called");
            }
        });
    }

    @Override
    public void showRefundPage(Activity activity) {
        // From here on, calls are forwarded to the channel SDK on the caller's thread, with no
        // logging or posting.
        gameSdk.showRefundPage(activity);
    }

    @Override
    public void getTransferInfo(Context context, String orderId, String path, String envVersion, WebView webView, String callBackFun) {
        // The two overloads differ only in how the result returns: this one names a function on
        // the given WebView, the next uses a TzCallback.
        gameSdk.getTransferInfo(context, orderId, path, envVersion, webView, callBackFun);
    }

    @Override
    public void getTransferInfo(Context context, String orderId, String path, String envVersion,
                                TzCallback<String> callback) {
        gameSdk.getTransferInfo(context, orderId, path, envVersion, callback);
    }

    @Override
    public void openAlbumAndUpload(Activity activity, final JSONObject json, WebView webView, String callback) {
        gameSdk.openAlbumAndUpload(activity, json, webView, callback);
    }

    @Override
    public void setGameLoadMode(Context context, int mode) {
        gameSdk.setGameLoadMode(context, mode);
    }

    @Override
    public void openUserCenter(Activity activity) {
        gameSdk.openUserCenter(activity);
    }

    @Override
    public void showPopupDialog(Activity activity, int tab) {
        gameSdk.showPopupDialog(activity, tab);
    }

    @Override
    public void trackEvent(String eventName, String values) {
        gameSdk.trackEvent(eventName, values);
    }

    @Override
    public String getAllProductsInfo() {
        return gameSdk.getAllProductsInfo();
    }

    @Override
    public void showCustomerService(Activity activity) {
        gameSdk.showCustomerService(activity);
    }

    @Override
    public void showTpp(Activity activity, TzCallback<String> callback) {
        gameSdk.showTpp(activity, callback);
    }

    @Override
    public void openGMStore(Activity activity, int platformId, TzCallback<String> callback) {
        gameSdk.openGMStore(activity, platformId, callback);
    }

    /**
     * Starts at -1 until setPqm is called; this class only stores and returns the value.
     */
    int pqm = -1;

    public int getPqm() {
        return pqm;
    }

    public void setPqm(int pqm) {
        this.pqm = pqm;
    }
}
