/*
 * Sits between the game and a channel implementation that ChannelUtils resolves lazily, and
 * implements ChannelApi itself as one process-wide instance: most calls are forwarded to that
 * channel, with platform-side steps added. init records the first Activity and the application
 * context, runs a platform init request and checks for a forced update, then calls channelInit.
 * channelInit hands the channel a wrapper listener that turns a channel login into a platform
 * login (jhLogin) and passes pay, logout and exit events on to the game's listener. pay first
 * creates a platform order through JuhePayModel and only then asks the channel to pay with the
 * returned data. The instance shares the cached channel, mActivity, the game listener and the
 * user/token held in the Global singleton, and many methods return quietly while mActivity or the
 * channel is missing. The album upload and transfer-info helpers run asynchronously and answer an
 * H5 page by running JavaScript in a WebView.
 */
package com.ralvenor.common.juhesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ralvenor.common.api.ChannelApi;
import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.callback.TZGameGlobalListener;
import com.ralvenor.common.channel.dialog.ProgressDialog;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.juhesdk.base.config.LogAction;
import com.ralvenor.common.juhesdk.base.http.api.TZHttpManager;
import com.ralvenor.common.juhesdk.base.http.client.TZHttpClient;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.juhesdk.dialog.ApkUpdateDialog;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.juhesdk.module.common.OpenCustomerService;
import com.ralvenor.common.juhesdk.module.common.OpenWJX;
import com.ralvenor.common.juhesdk.module.init.InitHandler;
import com.ralvenor.common.juhesdk.module.init.model.InitModel;
import com.ralvenor.common.juhesdk.module.login.AddictionManager;
import com.ralvenor.common.juhesdk.module.login.JuheLoginManager;
import com.ralvenor.common.juhesdk.module.login.RealNameDialog;
import com.ralvenor.common.juhesdk.module.pay.model.JuhePayModel;
import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.common.juhesdk.utils.ToastUtils;
import com.ralvenor.common.utils.AlbumUtils;
import com.ralvenor.common.utils.ChannelUtils;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.utils.MetadataHelper;
import com.ralvenor.common.utils.SDKUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合SDK
 * 负责调用渠道SDK以及聚合到天宗的相关接口
 */

public class GameSdk implements ChannelApi {
    /** 相册点击防抖间隔（毫秒） */
    private static final long ALBUM_CLICK_INTERVAL = 800L;

    // 静态内部类实现单例
    private static class LazyHolder {
        /**
         * The JVM initialises LazyHolder, and so builds the single GameSdk, only on the first
         * getInstance call, and class initialisation makes that creation thread-safe without
         * explicit locking.
         */
        private static final GameSdk INSTANCE = new GameSdk();
    }

    /**
     * Every caller gets the same instance, so the fields below are shared across init, login, pay
     * and the lifecycle calls.
     */
    public static GameSdk getInstance() {
        return GameSdk.LazyHolder.INSTANCE;
    }

    /**
     * Stays null until getChannel finds a channel, and a failed lookup leaves it null, so each
     * later getChannel call tries the lookup again.
     */
    private ChannelApi channel;
    /**
     * Reused across init calls: each init overwrites the same keys rather than building a new map,
     * and the map is then handed to GlobalParamCache.
     */
    private final HashMap<String, Object> initArgs = new HashMap<>(); // 初始化参数
    /**
     * Set only by the first init or onCreate and never replaced afterwards; the many methods that
     * take no Activity use it both as their activity and as the readiness check.
     */
    private Activity mActivity;
    /**
     * Wraps the application context, not the Activity, and is assigned only once, by whichever of
     * init or onCreate runs first.
     */
    private WeakReference<Context> contextWeakReference;
    /**
     * Replaced on every init call; channel results reach the game through this listener after the
     * wrapper in channelInit has received them.
     */
    private TZGameGlobalListener tzGameGlobalListener;
    /** 防止相册流程重入（防止并发打开两个相册或重复触发回调） */
    private final AtomicBoolean albumFlowBusy = new AtomicBoolean(false);
    /** 上次触发相册点击的时间戳，用于防抖 */
    private long lastAlbumClickTime = 0;

    /**
     * Only usable after init or onCreate has created the reference; after that it returns the
     * application context, or null if it has been collected.
     */
    public Context getContext() {
        return contextWeakReference.get();
    }
    public Activity getActivity() {
        return mActivity;
    }
    public TZGameGlobalListener getTZGameGlobalListener(){
        return tzGameGlobalListener;
    }

    /**
     * The context is used only for a lookup that succeeds; after that the cached channel is
     * returned whatever context is passed, and a failed lookup is logged and gives null, which
     * callers must check.
     */
    private ChannelApi getChannel(Context context) {
        if (channel == null) {
            channel = ChannelUtils.getChannelApi(context);
            if (channel == null) {
                LogUtils.e("channel not config or channel config error");
            }
        }
        return channel;
    }

    /**
     * Init sequence: network check, then the platform init request, then the forced-update check,
     * then the channel's own init. Results are reported through the listener with code 0 for
     * failure, and the success code comes from the channel.
     */
    @Override
    public void init(Activity activity, HashMap<String, Object> params, TZGameGlobalListener listener) {
        LogUtils.d("com.ralvenor.common.juhesdk.GameSdk init is called");
        // Only the first Activity is kept, so a later init with another Activity still leaves the
        // older one behind mActivity-based forwarding.
        if (mActivity == null) {
            mActivity = activity;
        }
        if (contextWeakReference == null) {
            contextWeakReference = new WeakReference<>(activity.getApplicationContext());
        }
        // The listener is stored before the network check so that this call and every later
        // channel callback report to the newest listener.
        tzGameGlobalListener = listener;

        // Without a network the call reports code 0 with a localized message and returns, so
        // nothing is stored in initArgs and no request is sent.
        if (!SDKUtils.isNetworkAvailable(activity)){
            listener.onInitResult(0, LayoutUtil.getStringByName("tzjh_no_network_tips", activity));
            return;
        }
        // These values are put into the cache before the request, so they are in place by the time
        // the init callbacks and the later login and pay code read from GlobalParamCache.
        initArgs.put("tzAppId",SDKDataConfig.getTzAppid(activity)); // 天宗在聚合中的appid
        initArgs.put("tzChannelId",SDKDataConfig.getTzChannelid(activity)); // 渠道号
        // 从渠道标签获取channel name
        String channelName = MetadataHelper.getChannelName(activity);
        initArgs.put("tzChannelName", channelName); // 渠道名称
        initArgs.put("tzOnline",SDKDataConfig.getTzOnline(activity)); // 是否开启强制更新
        initArgs.put("context",activity.getApplicationContext()); // 上下文
        GlobalParamCache.getInstance().init(initArgs);
        // The request is sent with an empty parameter map and runs asynchronously through
        // executeTask; success is handed to InitHandler, which calls the inner callback once it
        // has stored the response data.
        new InitModel(new HashMap<String , String>(),
                new TzCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData responseData) {
                LogUtils.d("聚合SDK初始化成功");
                // 录入初始化数据
                InitHandler.handleInitRsp(responseData, new TzCallback<String>() {
                    @Override
                    public void onSuccess(String msg) {
                        // When an update is required, the update dialog is shown and the method
                        // returns, so channelInit never runs and the game listener receives no
                        // init result on this path.
                        if (Global.getInstance().isMustUpdate()) {
                            String updateUrl = Global.getInstance().getMustUpdateUrl();
                            String updateMsg = Global.getInstance().getMustUpdateMsg();
                            ApkUpdateDialog dialog = new ApkUpdateDialog(activity,updateMsg,updateUrl);
                            dialog.show();
                            return;
                        }
                        // 调用渠道的init
                        channelInit(activity, params);
                    }

                    // InitHandler could not use the response; this is reported as a failed init
                    // (code 0) with its message.
                    @Override
                    public void onFail(int code, String msg) {
                        LogUtils.e("聚合SDK初始化失败");
                        GameSdk.this.tzGameGlobalListener.onInitResult(0, msg);
                    }
                });

            }

            // The platform init request itself failed, which is reported the same way as a
            // rejected response: code 0 with the message.
            @Override
            public void onFail(int code, String msg) {
                LogUtils.e("聚合SDK初始化失败");
                GameSdk.this.tzGameGlobalListener.onInitResult(0, msg);
            }
        }).executeTask();
    }

    /**
     * 调用渠道的init
     * @param activity 上下文
     * @param params 参数
     */
    private void channelInit(Activity activity, HashMap<String, Object> params) {
        // Any exception thrown while logging or during the channel's init call below, including
        // when no channel resolves, is caught at the end and reported as an init failure with code
        // 0.
        LogUtils.d("JuheSdk channelInit is called");
        try {
            TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_CHANNEL_INIT, "");
            // This wrapper is the only listener the channel receives from this class; it forwards
            // every event to the game listener, adds platform logging and turns successful logins
            // into a platform login.
            getChannel(activity).init(activity, params, new TZGameGlobalListener() {
                @Override
                public void onInitResult(int code, String msg) {
                    LogUtils.d("聚合SDK渠道sdk回调 -- onInitResult");
                    if (tzGameGlobalListener != null) {
                        tzGameGlobalListener.onInitResult(code, msg);
                        // Code 1 is treated as success for logging; the game listener receives the
                        // channel's code and message unchanged either way.
                        if (code == 1) {
                            TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_CHANNEL_INIT_SUCCESS, msg);
                        } else {
                            TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_CHANNEL_INIT_FAIL, msg);
                        }
                    }
                }

                @Override
                public void onLoginResult(int code, String msg) {
                    LogUtils.d("聚合SDK渠道sdk回调 -- onLoginResult： " + msg);
                    if (tzGameGlobalListener != null) {
                        // Code 0 is a channel login failure and goes straight to the game; any
                        // other code means msg must be a JSON object carrying uid, token and ext.
                        if (code == 0) {
                            tzGameGlobalListener.onLoginResult(code, msg);
                            TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_CHANNEL_LOGIN_FAIL, msg);
                        } else {
                            // 提取msg中的uid
                            JSONObject json;
                            try {
                                json = new JSONObject(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tzGameGlobalListener.onLoginResult(0, e.getMessage());
                                TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_CHANNEL_LOGIN_FAIL, e.getMessage());
                                return;
                            }

                            // 天宗渠道直接设置uid和token
                            String channelName = GlobalParamCache.getInstance().getChannelName(activity);
                            // For channel names that begin with "ralvenor", the channel's uid and
                            // token go into Global right away; a successful jhLogin later
                            // overwrites both with the platform's user_id and token.
                            if (channelName.startsWith("ralvenor")) {
                                Global.getInstance().setUserID(json.optString("uid"));
                                Global.getInstance().setToken(json.optString("token"));
                            }

                            // 根据 channelName 处理用于登录接口的 sdk 参数
                            String sdkNameForLogin = channelName;
                            // Only the exact name "tianzongtest" is sent as "ralvenor" in the sdk
                            // field; for example "tianzongtest" becomes "ralvenor", while
                            // "ralvenor_a" and any other name are sent unchanged.
                            if ("tianzongtest".equals(channelName)) {
                                sdkNameForLogin = "ralvenor";
                            }

                            HashMap<String, String> loginParams = new HashMap<>();
                            loginParams.put("sdk", sdkNameForLogin);
                            // optString yields an empty string for a missing key, so a channel
                            // result without ext still produces the full set of four login
                            // parameters.
                            loginParams.put("uid",json.optString("uid"));
                            loginParams.put("token",json.optString("token"));
                            loginParams.put("ext",json.optString("ext"));

                            // This branch does not notify the game listener of success; what
                            // happens next, including any failure callback, is decided by
                            // jhLogin's handlers.
                            GameSdk.this.jhLogin(activity, loginParams);
                            TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_CHANNEL_LOGIN_SUCCESS, msg);
                        }
                    }
                }

                @Override
                public void onPayResult(int code, String msg) {
                    LogUtils.d("聚合SDK渠道sdk回调 -- onPayResult");
                    if (tzGameGlobalListener != null) {
                        tzGameGlobalListener.onPayResult(code, msg);
                        if (code == 1) {
                            TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_CHANNEL_PAY_SUCCESS, msg);
                        } else {
                            TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_CHANNEL_PAY_FAIL, msg);
                        }
                    }
                }

                @Override
                public void onLogOut() {
                    LogUtils.d("聚合SDK渠道sdk回调 -- onLogOut");
                    // Login state is cleared, and the anti-addiction timer stopped through
                    // juheLogout, before the game hears of the logout, so the game already sees an
                    // empty user and token when it is told.
                    if (tzGameGlobalListener != null) {
                        // 设置当前登录状态为未登录
                        Global.getInstance().setIsLogin(false);
                        juheLogout();
                        tzGameGlobalListener.onLogOut();
                    }
                }

                @Override
                public void doExitGame() {
                    LogUtils.d("聚合SDK渠道sdk回调 -- doExitGame");
                    if (tzGameGlobalListener != null) {
                        tzGameGlobalListener.doExitGame();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (tzGameGlobalListener != null) {
                tzGameGlobalListener.onInitResult(0, e.getMessage());
            }
        }
    }

    /**
     * The login result does not come back from this call; it arrives through the wrapper
     * listener's onLoginResult, which exists only once channelInit has run.
     */
    @Override
    public void login(Activity activity) {
        // 如果渠道信息不存在,不再调用login
        if (getChannel(activity) == null) {
            return;
        }
        LogUtils.d("JuheSdk login is called");
        TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_CHANNEL_LOGIN, "");
        getChannel(activity).login(activity);
    }

    /**
     * 天宗登陆流程，请求后端登陆接口将渠道信息转成天宗可用数据
     * @param activity activity
     * @param hashMap  sdk，uid，token，ext，渠道信息
     */
    public void jhLogin(Activity activity, HashMap<String , String> hashMap){
        // Exchanges the channel's uid, token and ext for platform credentials. On success, Global
        // and the stored game account id are updated and the channel is told the result; on
        // failure, an age or real-name dialog is shown, or a toast appears followed by a logout
        // and a failed login result.
        LogUtils.d("JuheSdk jhLogin is called");
        TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_LOGIN, hashMap != null ? hashMap.toString() : "");
        JuheLoginManager.getInstance().login(hashMap, new TzCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData responseData) {
                // 登录成功
                TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_LOGIN_SUCCESS, responseData.getData());
                try {
                    JSONObject jsonObject = new JSONObject(responseData.getData());
                    // optLong gives 0 when user_id is missing or not numeric, so the stored id
                    // becomes "0"; a numeric user_id of 1024 is stored as "1024".
                    String userId = String.valueOf(jsonObject.optLong("user_id"));
                    String token = jsonObject.optString("token");
                    Global.getInstance().setUserID(userId);
                    Global.getInstance().setToken(token);
                    com.ralvenor.channel.ralvenor.base.config.SDKDataConfig.setTzGameAccountId(activity, userId);
                    JuheLoginManager.getInstance().getUserInfo(responseData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 告诉渠道登录结果
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code","0");
                    jsonObject.put("data",responseData.getData());
                    jsonObject.put("msg",responseData.getMsg());
                    reportLoginResult(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String response) {
                // 登录失败
                TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_LOGIN_FAIL, response);
                try {
                    // 从response中提取status字段和msg字段
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt gives 0 when status is missing, so only the two listed statuses open
                    // the real-name dialog; in that case the game listener is not called and no
                    // logout happens.
                    int status = jsonObject.optInt("status");
                    String msg = jsonObject.optString("msg");
                    if (status == -3007 || status == -3016) {
                        // 未实名或者未成年不可进入游戏，跳实名弹窗
                        RealNameDialog realNameDialog = new RealNameDialog(activity);
                        realNameDialog.showAddictionRemindLayout(jsonObject);
                        realNameDialog.show();
                    } else {
                        // 弹出toast提示并登出
                        ToastUtils.showToast(activity, msg, true);
                        logout(activity);
                        GameSdk.this.tzGameGlobalListener.onLoginResult(0, response);
                    }
                } catch (JSONException e) {
                    // A non-JSON response still reaches the game as a failure, but the second
                    // parse below then fails too, so the channel gets no report.
                    GameSdk.this.tzGameGlobalListener.onLoginResult(0, response);
                }

                // 告诉渠道登录结果
                JSONObject jsonObject = new JSONObject();
                try {
                    // The response is parsed a second time so that the channel's report is built
                    // separately from the handling above, keeping only the data and msg fields.
                    JSONObject responseJson = new JSONObject(response);
                    jsonObject.put("code","-1");
                    jsonObject.put("data",responseJson.optString("data"));
                    jsonObject.put("msg",responseJson.optString("msg"));
                    reportLoginResult(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void reportLoginResult(String jsonData) {
        // Takes no Activity, so it needs mActivity from init or onCreate; before that, login
        // results are not reported to the channel at all.
        if (mActivity == null ||  getChannel(mActivity) == null) {
            return;
        }
        try {
            getChannel(mActivity).reportLoginResult(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout(Activity activity) {
        if (getChannel(activity) == null) {
            return;
        }
        LogUtils.d("JuheSdk logout is called");
        try {
            // An exception from the channel's logout is printed and does not stop the local reset
            // below.
            getChannel(activity).logout(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the channel does not take over logout, local state is cleared at once; otherwise it
        // is cleared only if the channel later reports onLogOut to the wrapper, which calls
        // juheLogout.
        if (!getChannel(activity).interceptsLogout()) {
            juheLogout();
        }
    }

    /**
     * 重置用户登录状态
     */
    private void juheLogout(){
        // The user and token are reset to empty strings rather than null, so pay sends empty
        // user_id and token values after a logout.
        Global.getInstance().setUserID("");
        Global.getInstance().setToken("");
        Global.getInstance().setIsLogin(false);
        // 清除防沉迷定时器
        AddictionManager.getInstance().stopAddictionTask();
    }

    @Override
    public void pay(Activity activity, String jsonData) {
        if (getChannel(activity) == null) {
            return;
        }
        LogUtils.d("JuheSdk pay is called");
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        HashMap<String , String> params = new HashMap<>();

        // The channel name is mapped for the sdk field the same way as in the login path, so
        // "tianzongtest" is again sent as "ralvenor".
        String originalChannelName = GlobalParamCache.getInstance().getChannelName(activity);

        // 根据 channelName 处理用于下单接口的 sdk 参数
        String sdkNameForOrder = originalChannelName;
        if ("tianzongtest".equals(originalChannelName)) {
            sdkNameForOrder = "ralvenor";
        }
        params.put("sdk", sdkNameForOrder);
        // Comes from the last login or reset; this method does not check that the user is logged
        // in.
        params.put("user_id",Global.getInstance().getUserID());
        params.put("ext",""); // 扩展参数
        // The field is non-null here because getChannel above has just returned a channel;
        // channel_ext is sent only when the channel returns non-empty text.
        String channelExt = channel.createOrder(activity);
        if (!TextUtils.isEmpty(channelExt)) {
            params.put("channel_ext",channelExt); // 渠道扩展参数
        }

        // 从订单json获取订单信息
        params.put("price", String.valueOf(jsonObject.optInt("price")));
        params.put("order_id", jsonObject.optString("order_id"));
        params.put("goods_name", jsonObject.optString("goods_name"));
        params.put("goods_desc", jsonObject.optString("goods_desc"));
        params.put("goods_id", String.valueOf(jsonObject.optLong("goods_id")));
        params.put("server_id", String.valueOf(jsonObject.optInt("server_id")));
        params.put("server_name", jsonObject.optString("server_name"));
        params.put("buy_num", String.valueOf(jsonObject.optInt("buy_num")));
        params.put("role_id", jsonObject.optString("role_id"));
        params.put("role_name", jsonObject.optString("role_name"));
        params.put("notify_url", jsonObject.optString("notify_url"));
        params.put("extra", jsonObject.optString("extra"));
        params.put("sign", jsonObject.optString("sign"));
        params.put("fv", String.valueOf(jsonObject.optLong("fv")));

        // 防沉迷上报累计时长
        params.put("online_time", String.valueOf(jsonObject.optLong("onlineSecond", 0)));
        // 上报玩家角色等级
        params.put("level", String.valueOf(jsonObject.optInt("level")));
        params.put("token", Global.getInstance().getToken());

        TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_PAY, params.toString());

        // Runs asynchronously; only a created platform order leads to the channel pay call, and
        // the channel's own result comes back through the wrapper's onPayResult.
        new JuhePayModel(params,new TzCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                LogUtils.d("平台下单成功");
                try {
                    // 下单成功
                    TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_PAY_SUCCESS, data.getData());
                    LogUtils.d("JuheSdk channelPay is called");
                    TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_CHANNEL_PAY, data.getData());
                    getChannel(activity).pay(activity, data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String response) {
                LogUtils.e("平台下单失败：" + response);
                // A parsed failure shows the server's msg as a toast and passes the raw response
                // to the game with code 0; an unparsable response passes the parser's message
                // instead.
                try {
                    // 下单失败
                    // 从response中提取status字段和msg字段
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("status");
                    String msg = jsonObject.optString("msg");
                    // 弹出toast提示
                    ToastUtils.showToast(activity, msg, true);
                    GameSdk.this.tzGameGlobalListener.onPayResult(0, response);
                    TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_PAY_FAIL, response);
                } catch (JSONException e) {
                    GameSdk.this.tzGameGlobalListener.onPayResult(0, e.getMessage());
                    TZHttpManager.getInstance().sdkLog(activity, LogAction.JH_PAY_FAIL, e.getMessage());
                }
            }

        }).executeTask();
    }

    @Override
    public void createRole(Map<String, Object> hashMap) {
        if (mActivity == null || getChannel(mActivity) == null) {
            return;
        }
        LogUtils.d("JuheSdk createRole is called");
        updateRoleInfo("create",hashMap);
        try {
            getChannel(mActivity).createRole(hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enterGame(Map<String, Object> hashMap) {
        if (mActivity == null || getChannel(mActivity) == null) {
            return;
        }
        LogUtils.d("JuheSdk enterGame is called");
        try {
            getChannel(mActivity).enterGame(hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void roleUpGrade(Map<String, Object> hashMap) {
        if (mActivity == null || getChannel(mActivity) == null) {
            return;
        }
        LogUtils.d("JuheSdk roleUpGrade is called");
        updateRoleInfo("up_level",hashMap);
        try {
            getChannel(mActivity).roleUpGrade(hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步角色信息
     * @param action 动作
     * @param hashMap 参数
     */
    private void updateRoleInfo(String action, Map<String, Object> hashMap) {
        // The game's keys are copied under the server's names: role_name is also sent as role_nick
        // and role_level as level, while fight_value is always sent as an empty string. A missing
        // source key leaves that entry with no value.
        HashMap<String,String> params = AppUtils.convertToStringMap(hashMap);
        params.put("role_nick",params.get("role_name"));
        params.put("level",params.get("role_level"));
        params.put("vip_level",params.get("vip_level"));
        params.put("fight_value","");
        TZHttpManager.getInstance().uploadRoleInfo(mActivity.getApplicationContext(),params, new TZHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                // Only a status of 200 is logged, and the upload result never reaches the game or
                // the channel.
                if (data.getStatus() == 200 ){
                    LogUtils.noDebug("[Platform] --->upLoadRoleInfo " + action +" success");
                }
            }

            @Override
            public void onFail(int code, String response) {

            }
        });
    }

    @Override
    public boolean hasExitGameDialog() {
        // Reports false while no Activity has been recorded or no channel resolves.
        if (mActivity == null || getChannel(mActivity) == null) {
            return false;
        }
        return getChannel(mActivity).hasExitGameDialog();
    }

    @Override
    public void showExitGameDialog(Activity activity) {
        if (getChannel(activity) == null) {
            return;
        }
        getChannel(activity).showExitGameDialog(activity);
    }

    @Override
    public void tzEvent(String jsonParams) {
        if (mActivity == null || getChannel(mActivity) == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            // A missing sdk_action becomes an empty string, which matches no branch; the three
            // accepted values lead to the questionnaire web view or to openCustomerService.
            String sdkAction = jsonObject.optString("sdk_action","");
            if (sdkAction.equals("openWJX")){
                // 打开问卷
                LogUtils.i("打开问卷星："+jsonParams);
                OpenWJX.getInstance().gotoWebView(mActivity, jsonParams);
            }
            if (sdkAction.equals("openKeFu") || sdkAction.equals("openCustomer")){
                // 打开客服系统
                LogUtils.i("打开客服："+jsonParams);
                openCustomerService(jsonParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getValue(String key) {
        if (mActivity == null || getChannel(mActivity) == null) {
            return "";
        }
        // 获取本地的游戏配置
        String configYX = Global.getInstance().getAllConfig();
        JSONObject channel_infoJB = null;
        try {
            channel_infoJB = new JSONObject(configYX).optJSONObject("channel_info");
        } catch (JSONException e) {
            return "";
        }
        if (channel_infoJB == null){
            return "";
        }
        return channel_infoJB.optString(key,"");
    }

    @Override
    public String getYxCfg() {
        if (mActivity == null || getChannel(mActivity) == null) {
            return "";
        }
        // Returns the whole cached config text, the same text getValue looks keys up in.
        return Global.getInstance().getAllConfig();
    }

    @Override
    public void realNameSuccess() {
        if (mActivity == null || getChannel(mActivity) == null) {
            return;
        }
        try {
            // Only forwarded when the same mActivity and channel checks pass, and a channel error
            // is only printed.
            getChannel(mActivity).realNameSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开客服系统
     * @param jsonParams json类型的字符串参数
     */
    @Override
    public void openCustomerService (String jsonParams) {
        // The manifest meta-data flag must be exactly "true" for the channel to handle customer
        // service; any other value opens the built-in web view with the same parameters.
        if (mActivity == null || getChannel(mActivity) == null) {
            return;
        }
        // 检测渠道是否接了打开客服系统
        boolean hasCustomerService = AppUtils.getMetaInfo(mActivity.getApplicationContext(),"TZ_CHANNEL_HAS_CUSTOMER_SERVICE").equals("true");
        // 聚合参数处理
        if (hasCustomerService) {
            try {
                getChannel(mActivity).openCustomerService(jsonParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            try {
                OpenCustomerService.getInstance().gotoWebView(mActivity, jsonParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开退款中心
     */
    @Override
    public void showRefundPage(Activity activity) {
        // This and the delegations that follow use the Activity argument for the channel check,
        // not mActivity, so they work before init has stored one.
        if (getChannel(activity) == null) {
            return;
        }
        try {
            getChannel(activity).showRefundPage(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开用户中心
     */
    @Override
    public void openUserCenter(Activity activity) {
        // Only forwards to the channel; a channel error is printed and not reported.
        if (getChannel(activity) == null) {
            return;
        }
        LogUtils.d("JuheSdk openUserCenter is called");
        try {
            getChannel(activity).openUserCenter(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示弹窗
     * @param popupType 弹窗类型
     */
    @Override
    public void showPopupDialog(Activity activity, int popupType){
        // popupType is passed to the channel without any checking or mapping here.
        if (getChannel(activity) == null) {
            return;
        }
        LogUtils.d("JuheSdk showPopupDialog is called");
        try {
            getChannel(activity).showPopupDialog(activity, popupType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报信息
     * @param eventName 埋点名称
     * @param eventData 埋点数据
     */
    @Override
    public void trackEvent(String eventName, String eventData) {
        // Gated on mActivity, so events tracked before init or onCreate are dropped.
        if (mActivity == null || getChannel(mActivity) == null) {
            return;
        }
        LogUtils.d("JuheSdk trackEvent is called");
        try {
            getChannel(mActivity).trackEvent(eventName, eventData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取道具在渠道的信息
     * @return 道具id列表
     */
    @Override
    public String getAllProductsInfo() {
        // "[]", an empty JSON array, is returned both before setup and when the channel throws, so
        // callers always get parseable text.
        if (mActivity == null || getChannel(mActivity) == null) {
            return "[]";
        }
        LogUtils.d("JuheSdk getAllProductsInfo is called");
        try {
            return getChannel(mActivity).getAllProductsInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "[]"; // 返回一个空的json字符串
    }

    /**
     * 显示客服
     * @param activity 活动
     */
    @Override
    public void showCustomerService(Activity activity){
        // Only forwards to the channel; nothing here chooses between the channel and the built-in
        // web view, unlike openCustomerService.
        if (getChannel(activity) == null) {
            return;
        }
        LogUtils.d("JuheSdk showCustomerService is called");
        try {
            getChannel(activity).showCustomerService(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开第三方网页储值
     */
    @Override
    public void showTpp(Activity activity, TzCallback<String> callback) {
        // Unlike most delegations here, a missing channel or an exception is reported through the
        // callback with code -1; a null callback is allowed.
        if (getChannel(activity) == null) {
            if (callback != null) {
                callback.onFail(-1, "当前渠道不支持第三方网页储值");
            }
            return;
        }
        LogUtils.d("JuheSdk showTpp is called");
        try {
            getChannel(activity).showTpp(activity, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        }
    }

    /**
     * 拉起道具商城
     * @param activity 活动
     * @param storeType 商城类型
     */
    @Override
    public void openGMStore(Activity activity, int storeType, TzCallback<String> tzCallback) {
        // Reports failures through tzCallback with code -1 in the same way as showTpp.
        if (getChannel(activity) == null) {
            if (tzCallback != null) {
                tzCallback.onFail(-1, "当前渠道不支持道具商城");
            }
            return;
        }
        LogUtils.d("JuheSdk openGMStore is called, storeType: " + storeType);
        try {
            getChannel(activity).openGMStore(activity, storeType, tzCallback);
        } catch (Exception e) {
            e.printStackTrace();
            if (tzCallback != null) {
                tzCallback.onFail(-1, e.getMessage());
            }
        }
    }

/*-------------------------------------------------------------------
            以下为渠道的生命周期方法
--------------------------------------------------------------------*/

    @Override
    public void applicationOnCreate(Context context) {
        // Application callbacks can run before any Activity exists, so the channel is resolved
        // from the context passed in, and that first lookup is then cached for the whole process.
        if (context == null || getChannel(context) == null) {
            return;
        }
        LogUtils.d("JuheSdk applicationOnCreate is called");
        try {
            getChannel(context).applicationOnCreate(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Application application, Context context) {
        // The channel lookup uses the Application, while the null check is on the base context.
        if (context == null || getChannel(application) == null) {
            return;
        }
        LogUtils.d("JuheSdk attachBaseContext is called");
        try {
            getChannel(application).attachBaseContext(application, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        // This overload gets its context from the caller; the overload near the end uses
        // mActivity.
        if (context == null || getChannel(context) == null) {
            return;
        }
        LogUtils.d("JuheSdk onConfigurationChanged is called");
        try {
            getChannel(context).onConfigurationChanged(context, newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate(Context context) {
        // Forwarded only when a context is given and a channel resolves, like the other
        // application callbacks.
        if (context == null || getChannel(context) == null) {
            return;
        }
        LogUtils.d("JuheSdk onTerminate is called");
        try {
            getChannel(context).onTerminate(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory(Context context) {
        // Forwarded only when a context is given and a channel resolves; an exception from the
        // channel is printed.
        if (context == null || getChannel(context) == null) {
            return;
        }
        LogUtils.d("JuheSdk onLowMemory is called");
        try {
            getChannel(context).onLowMemory(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(Context context, int level) {
        // The trim level is passed to the channel unchanged.
        if (context == null || getChannel(context) == null) {
            return;
        }
        LogUtils.d("JuheSdk onTrimMemory is called");
        try {
            getChannel(context).onTrimMemory(context, level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the first Activity and the application context just as init does, so Activity-based
     * forwarding works even if onCreate runs before init.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        LogUtils.d("JuheSdk onCreate is called");
        if (mActivity == null) {
            mActivity = activity;
        }
        if (contextWeakReference == null) {
            contextWeakReference = new WeakReference<>(activity.getApplicationContext());
        }
        // There is no channel guard before this call; any exception, including one from a channel
        // that did not resolve, is caught and printed.
        try {
            getChannel(activity).onCreate(activity, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (getChannel(activity) == null) {
            return;
        }
        LogUtils.d("JuheSdk onStart is called");
        try {
            // Forwarded only when a channel resolves for this Activity.
            getChannel(activity).onStart(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (getChannel(activity) == null) {
            return;
        }
        LogUtils.d("JuheSdk onRestart is called");
        try {
            // Forwarded only when a channel resolves; exceptions from the channel are printed.
            getChannel(activity).onRestart(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (getChannel(activity) == null) {
            return;
        }
        LogUtils.d("JuheSdk onResume is called");
        try {
            // Forwarded only when a channel resolves for this Activity.
            getChannel(activity).onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (getChannel(activity) == null) {
            return;
        }
        LogUtils.d("JuheSdk onPause is called");
        try {
            // Forwarded only when a channel resolves for this Activity.
            getChannel(activity).onPause(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (getChannel(activity) == null) {
            return;
        }
        LogUtils.d("JuheSdk onStop is called");
        try {
            // Forwarded only when a channel resolves; exceptions from the channel are printed.
            getChannel(activity).onStop(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // This runs before the channel check so it happens even without a channel; if an album
        // callback was still pending, the busy flag is cleared so the next openAlbumAndUpload is
        // not turned away.
        if (AlbumUtils.release(activity)) {
            // Activity 销毁后释放可能残留的回调，确保不影响后续流程
            albumFlowBusy.set(false);
        }
        if (getChannel(activity) == null) {
            return;
        }
        LogUtils.d("JuheSdk onDestroy is called");
        try {
            getChannel(activity).onDestroy(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mActivity == null || getChannel(mActivity) == null) {
            return;
        }
        LogUtils.d("JuheSdk onNewIntent is called");
        try {
            getChannel(mActivity).onNewIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 先尝试处理相册选择结果，命中后直接返回
        if (AlbumUtils.onActivityResult(mActivity, requestCode, resultCode, data)) {
            return;
        }

        // Reached only for results the album helper did not claim; these are forwarded to the
        // channel with the request and result codes unchanged.
        if (mActivity == null || getChannel(mActivity) == null) {
            return;
        }
        LogUtils.d("JuheSdk onActivityResult is called");
        try {
            getChannel(mActivity).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission result is forwarded unchanged; nothing in this class acts on it.
        if (mActivity == null || getChannel(mActivity) == null) {
            return;
        }
        LogUtils.d("JuheSdk onRequestPermissionsResult is called");
        try {
            getChannel(mActivity).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The Bundle is passed straight to the channel, gated on mActivity.
        if (mActivity == null || getChannel(mActivity) == null) {
            return;
        }
        LogUtils.d("JuheSdk onSaveInstanceState is called");
        try {
            getChannel(mActivity).onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Forwarded only after the mActivity and channel checks, like onSaveInstanceState.
        if (mActivity == null || getChannel(mActivity) == null) {
            return;
        }
        LogUtils.d("JuheSdk onRestoreInstanceState is called");
        try {
            getChannel(mActivity).onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mActivity == null || getChannel(mActivity) == null) {
            return;
        }
        LogUtils.d("JuheSdk onConfigurationChanged(Activity) is called");
        try {
            getChannel(mActivity).onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getTransferInfo(Context context,String orderId,String path,String envVersion, WebView webView, String callBackFun) {
        // 渠道信息不存在时不处理
        if (getChannel(context) == null) {
            return;
        }
        getTransferInfo(context, orderId, path, envVersion, webView, callBackFun, null);
    }

    @Override
    public void getTransferInfo(Context context,String orderId,String path,String envVersion, TzCallback<String> callback) {
        // 渠道信息不存在时直接回调空结果
        if (getChannel(context) == null) {
            if (callback != null) {
                callback.onSuccess("");
            }
            return;
        }
        // The WebView and function name are null here, so the worker thread delivers every outcome
        // through the callback.
        getTransferInfo(context, orderId, path, envVersion, null, null, callback);
    }

    /**
     * 公共转账信息处理逻辑
     * @param context 上下文
     * @param orderId 订单号
     * @param path 路径
     * @param envVersion 环境版本
     * @param webView WebView实例（用于WebView回调）
     * @param callBackFun JS回调函数名（用于WebView回调）
     * @param callback 回调（用于渠道回调）
     */
    private void getTransferInfo(Context context, String orderId, String path, String envVersion,
                                WebView webView, String callBackFun, TzCallback<String> callback) {
        // 异步
        // 创建Handler对象，它的消息将被主线程的Looper接收
        Handler handle=new Handler(Looper.getMainLooper());

        // The transfer-info request is made on a new thread; anything touching the UI is posted to
        // the main looper through the handler created above.
        new Thread(()-> {
            try {
                ResponseData responseData = com.ralvenor.common.base.http.api.TZHttpManager.getInstance().getTransferInfo(context, orderId, path, envVersion);
                LogUtils.d("JuheSdk getTransferInfo responseData = "+responseData.toString());

                // A status other than 200 fails the callback with that status and the response
                // data; the WebView variant is told nothing.
                if (responseData.getStatus() != 200) {
                    // 如果接口请求失败,直接返回
                    if (callback != null) {
                        callback.onFail(responseData.getStatus(), responseData.getData());
                    }
                    return;
                }

                // getString, getJSONObject and getBoolean throw on missing keys, so any missing
                // field jumps to the catch below and fails the callback with code -1.
                JSONObject responseDataJB = new JSONObject(responseData.getData());
                String method = responseDataJB.getString("method");
                String app_id = responseDataJB.getString("app_id");
                JSONObject paramJB = responseDataJB.getJSONObject("param");

                // The callback gets success right away, while the posted intent is started later
                // on the main thread; the callback does not learn whether the link opened.
                if (method.equals("sp")) {
                    String url = paramJB.getString("url");
                    app_id = paramJB.getString("app_id");
                    String tickid = paramJB.getString("tickid");

                    // 打开跳转链接
                    handle.post(()-> {
                        // If the check fails, a toast is shown and no activity is started.
                        if (!AppUtils.isWxInstall(context)) {
                            ToastUtils.showToast(context, "微信未安装", true);
                        }else {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // FLAG_ACTIVITY_NEW_TASK is needed because the context may be an
                                // application context, and Android requires that flag to start an
                                // activity from outside an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse(url));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                LogUtils.e("startActivity error: "+e);
                            }
                        }
                    });
                    if (callback != null) {
                        callback.onSuccess("");
                    }
                }else if (method.equals("gzh")) {
                    // 跳转公众号：先json化，然后使用 JSONObject.quote(callBackJB.toString()) 将 JSON 字符串转义，返回给JS，js解析后可以得到公众号的关注链接等信息
                    JSONObject callBackJB = new JSONObject();
                    callBackJB.put("content",paramJB.getString("content"));
                    callBackJB.put("qrcode",paramJB.getString("qrcode"));
                    callBackJB.put("gzh_name",paramJB.getString("gzh_name"));
                    callBackJB.put("bind_code",paramJB.getString("bind_code"));
                    callBackJB.put("gzh_bind",paramJB.getBoolean("gzh_bind"));

                    // quote turns the JSON into a JavaScript string literal with escaped quotes,
                    // for example {"a":1} becomes "{\"a\":1}"; the channel callback receives the
                    // same quoted text.
                    String callBackJBStr = JSONObject.quote(callBackJB.toString());
                    LogUtils.d("JuheSdk getTransferInfo callBackJB = "+callBackJBStr);

                    if (callback != null) {
                        // 渠道回调：传JSON字符串给渠道
                        callback.onSuccess(callBackJBStr);
                    } else {
                        // 普通回调：传JSON字符串
                        handle.post(()-> webView.loadUrl("javascript:" + callBackFun + "(" + callBackJBStr + ")"));
                    }
                }else {
                    // 渠道回调：成功，返回空结果
                    if (callback != null) {
                        callback.onSuccess("");
                    }
                }
            } catch (Exception e) {
                // Errors are logged; only the callback variant is told of a failure, with code -1.
                LogUtils.e("JuheSdk getTransferInfo error："+e);
                if (callback != null) {
                    // 渠道回调：失败
                    callback.onFail(-1, e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void openAlbumAndUpload(Activity activity, JSONObject jsonObject, WebView webView, String callBackFun) {
        // Checks run in this order: null activity, debounce, then the busy flag. Each rejection is
        // sent to the page as an upload-failure JSON so the H5 side always gets an answer.
        if (activity == null) {
            LogUtils.e("openAlbumAndUpload: activity 为空，无法打开相册");
            notifyAlbumResult(webView, callBackFun, com.ralvenor.common.base.http.api.TZHttpManager.getInstance().buildUploadFailJson("打开相册失败"));
            return;
        }
        // 点击防抖：防止用户短时间内连续点击触发多次相册请求
        long now = System.currentTimeMillis();
        // The first click ever is never debounced because the timestamp starts at 0; for example,
        // with an accepted click at 1000 ms, a click at 1500 ms is rejected (500 < 800) and one at
        // 1900 ms passes.
        if (lastAlbumClickTime > 0 && now - lastAlbumClickTime < ALBUM_CLICK_INTERVAL) {
            LogUtils.d("openAlbumAndUpload: 点击过于频繁，忽略本次请求。距离上次点击间隔: " + (now - lastAlbumClickTime) + "ms");
            notifyAlbumResult(webView, callBackFun, com.ralvenor.common.base.http.api.TZHttpManager.getInstance().buildUploadFailJson("操作过于频繁，请稍候再试"));
            return;
        }
        // 防并发：如果当前已有相册流程正在进行，则拒绝本次请求
        if (!albumFlowBusy.compareAndSet(false, true)) {
            notifyAlbumResult(webView, callBackFun, com.ralvenor.common.base.http.api.TZHttpManager.getInstance().buildUploadFailJson("上一张图片正在处理中，请稍候再试"));
            return;
        }
        // The time is recorded only after both checks pass, so rejected clicks do not move the
        // debounce window.
        lastAlbumClickTime = now;

        AlbumUtils.openAlbum(activity, new TzCallback<Uri>() {
            @Override
            public void onSuccess(Uri imageUri) {
                // May be null when the Activity is finishing, in which case no cancel listener is
                // attached and only the upload outcome can end the flow.
                final ProgressDialog loadingDialog = showAlbumLoading(activity);
                // Makes the upload success, upload failure and user cancel paths deliver exactly
                // one result between them; for example, if the user cancels and the upload
                // succeeds later, the late success returns early.
                final AtomicBoolean resultDelivered = new AtomicBoolean(false);
                com.ralvenor.common.base.http.api.TZHttpManager.UploadTask uploadTask = com.ralvenor.common.base.http.api.TZHttpManager.getInstance().uploadMedia(activity, imageUri, jsonObject, new TzCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (!resultDelivered.compareAndSet(false, true)) {
                            return;
                        }
                        albumFlowBusy.set(false);
                        dismissAlbumLoading(loadingDialog);
                        TZHttpManager.getInstance().sdkLog(activity, LogAction.ALBUM_UPLOAD_SUCCESS, result);
                        notifyAlbumResult(webView, callBackFun, result);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        if (!resultDelivered.compareAndSet(false, true)) {
                            return;
                        }
                        albumFlowBusy.set(false);
                        dismissAlbumLoading(loadingDialog);
                        TZHttpManager.getInstance().sdkLog(activity, LogAction.ALBUM_UPLOAD_FAIL, message);
                        notifyAlbumResult(webView, callBackFun, com.ralvenor.common.base.http.api.TZHttpManager.getInstance().buildUploadFailJson(message));
                    }
                });

                // 用户手动取消：中断上传并通知 H5
                if (loadingDialog != null) {
                    loadingDialog.setOnCancelListener(dialog -> {
                        // The upload is cancelled before the result is claimed, so a request
                        // already cancelled here cannot also deliver a success; the dialog is
                        // already closing, so it is not dismissed again.
                        uploadTask.cancel();
                        if (!resultDelivered.compareAndSet(false, true)) {
                            return;
                        }
                        albumFlowBusy.set(false);
                        LogUtils.d("openAlbumAndUpload: 用户取消上传");
                        notifyAlbumResult(webView, callBackFun, com.ralvenor.common.base.http.api.TZHttpManager.getInstance().buildUploadFailJson("已取消上传"));
                    });
                }
            }

            @Override
            public void onFail(int code, String message) {
                // Picker failure or cancel happens before any dialog exists, so only the flag
                // reset, the log and the page notification are needed.
                albumFlowBusy.set(false);
                TZHttpManager.getInstance().sdkLog(activity, LogAction.ALBUM_UPLOAD_FAIL, message);
                notifyAlbumResult(webView, callBackFun, com.ralvenor.common.base.http.api.TZHttpManager.getInstance().buildUploadFailJson(message));
            }
        });
    }

    /**
     * 相册上传时展示 loading
     */
    private ProgressDialog showAlbumLoading(Activity activity) {
        // No dialog is shown for a null or finishing Activity, because it cannot host a new
        // window; callers must then cope with a null dialog.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.show();
        return dialog;
    }

    /**
     * 关闭 loading
     */
    private void dismissAlbumLoading(ProgressDialog dialog) {
        try {
            // The isShowing check and the catch let this run safely after the Activity's window
            // has gone, with errors only logged.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.e("dismissAlbumLoading error = " + e.getMessage());
        }
    }

    /**
     * 防御性通知 H5：避免在 WebView 已被释放时引发异常
     */
    private void notifyAlbumResult(WebView webView, String callBackFun, String callBackJBStr) {
        // With no WebView or an empty function name, the result is only logged and dropped, so the
        // H5 page never hears back.
        if (webView == null || TextUtils.isEmpty(callBackFun)) {
            LogUtils.e("notifyAlbumResult skipped, webView released or callbackMethod empty");
            return;
        }
        // quote makes the result a JavaScript string literal, so the page function receives a
        // string it must parse itself rather than an object.
        final String safeResult = JSONObject.quote(callBackJBStr);
        try {
            webView.loadUrl("javascript:" + callBackFun + "(" + safeResult + ")");
        } catch (Exception e) {
            LogUtils.e("notifyAlbumResult error = " + e.getMessage());
        }
    }

    @Override
    public void setGameLoadMode(Context context, int loadMode) {
        // Only stores the mode locally through SDKDataConfig; it neither needs init nor contacts
        // the channel.
        LogUtils.d("JuheSdk setGameLoadMode is called, loadMode: " + loadMode);
        // 存本地
        SDKDataConfig.setGameLoadMode(context, loadMode);
    }
}
