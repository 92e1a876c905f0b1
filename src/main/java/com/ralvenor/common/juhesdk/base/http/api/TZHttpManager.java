/*
 * Singleton that posts SDK requests and event logs to the SDK server. sdkLog builds an event
 * record tagged with a per-process start-up id and sends it through sdkLogRequest. uploadRoleInfo
 * and uploadDouyinyunInfo add the user id and token to the caller's map. All of these end in
 * postRequest, which merges the common parameters, checks the context and the network, fills
 * default headers and hands the call to TZHttpClient, forwarding its result to the caller's
 * callback.
 */
package com.ralvenor.common.juhesdk.base.http.api;

import android.content.Context;
import android.text.TextUtils;

import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.base.http.api.TZApiUrl;
import com.ralvenor.common.juhesdk.GlobalParamCache;
import com.ralvenor.common.juhesdk.base.http.BaseHttpUtils;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.juhesdk.base.http.client.TZHttpClient;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.juhesdk.utils.SDKUtils;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.platform.TZGamePlatform;

import java.io.IOException;
import java.util.HashMap;

public class TZHttpManager {

    private TZHttpManager() {
    }


    public static TZHttpManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The holder class is only initialised on the first getInstance call, so the single instance
     * is created lazily, and the JVM's class initialisation guards its construction.
     */
    private static class LazyHolder {
        private static final TZHttpManager INSTANCE = new TZHttpManager();
    }

    /**
     * Static and shared by every sdkLog call: it stays empty until the first event, then is kept
     * for the life of the process, so each event of one run carries the same start_up_id.
     */
    private static String startUpId = "";

    //上传日志
    public void sdkLog(Context context, int buttonId, String extend) {
        long currentTimeMillis = System.currentTimeMillis();
        if (TextUtils.isEmpty(startUpId)) {
            // The id is an MD5 over the current millis, seven random characters, the package name,
            // the app id and the channel id.
            startUpId = DeviceUtils.md5(currentTimeMillis + SDKUtils.randomChar(7) + context.getPackageName() +
                    GlobalParamCache.getInstance().getAppId(context) + GlobalParamCache.getInstance().getChannelId(context));
        }
        // Seconds by integer division, so 1234567 ms gives "1234"; the exact millis are sent in
        // click_time_ms.
        String click_time = currentTimeMillis / 1000 + "";
        HashMap<String, String> requestParams = new HashMap<>();
        // A code such as 1012 is sent as "android_unify_1012".
        requestParams.put("button_id", "android_unify_" + buttonId);
        requestParams.put("click_time", click_time);
        requestParams.put("click_time_ms", currentTimeMillis + "");
        requestParams.put("start_up_id", startUpId);
        requestParams.put("ext", extend);
        String user_id = TZGamePlatform.getInstance().getUserId();
        // user_id is only sent once a user id is set, while role_id is always "0".
        if (!TextUtils.isEmpty(user_id)) {
            requestParams.put("user_id", user_id);
        }
        requestParams.put("role_id", "0");
        requestParams.put("app_id", GlobalParamCache.getInstance().getAppId(context));
        requestParams.put("channel_id", GlobalParamCache.getInstance().getChannelId(context));
        requestParams.put("uuid", DeviceUtils.getUUID(context));
        requestParams.put("imei", DeviceUtils.getUUID(context));
        requestParams.put("platform", "android");
        requestParams.put("ad_id", "");
        requestParams.put("system", "");
        // The callback only logs: a reply with status 200 logs the code alone, any other status is
        // logged before the code, and a failure logs its message.
        sdkLogRequest(context, requestParams, new TZHttpClient.OpenCallBack() {
            @Override
            public void onFail(int status, String message) {
                LogUtils.noDebug("sdk log : fail:" + message);
            }

            @Override
            public void onSuccess(ResponseData data) {
                if (data.getStatus() == 200) {
                    LogUtils.noDebug("sdk log : " + buttonId);
                } else {
                    LogUtils.noDebug("sdk log : " + data.getStatus() + "：" + buttonId);
                }
            }
        });
    }

    /**
     * Puts the ids, user id and token into the caller's own map, then posts to the role-info path
     * under the SDK base URL.
     */
    public void uploadRoleInfo(Context context, HashMap<String, String> params, TZHttpClient.OpenCallBack callBack) {
        params.put("app_id", GlobalParamCache.getInstance().getAppId(context));
        params.put("channel_id", GlobalParamCache.getInstance().getChannelId(context));
        params.put("user_id", Global.getInstance().getUserID());
        params.put("token", Global.getInstance().getToken());
        params.put("uuid", DeviceUtils.getUUID(context));
        String url = SDKUtils.getSDKURL(context) + TZApiUrl.SDK_ROLE_INFO;
        postRequest(context, url, params, callBack);
    }

    public void uploadDouyinyunInfo(Context context, HashMap<String, String> params, TZHttpClient.OpenCallBack callBack) {
        String tzAppid = SDKDataConfig.getTzAppid(context);
        String tzChannelid = SDKDataConfig.getTzChannelid(context);
        params.put("channel_id", tzChannelid);
        params.put("game_id", tzAppid);
        params.put("user_id", Global.getInstance().getUserID());
        params.put("token", Global.getInstance().getToken());
        String formatStr = "%s/%s/%s";
        // The app and channel ids come from SDKDataConfig here and are also appended as path
        // segments, so app id 7 and channel 3 give the base URL, then the path, then /7/3.
        String url = String.format(formatStr, SDKUtils.getSDKURL(context) + TZApiUrl.SDK_DOUYINYUN_INFO, tzAppid, tzChannelid);
        postRequest(context, url, params, callBack);
    }

    private void sdkLogRequest(Context context, HashMap<String, String> params, TZHttpClient.OpenCallBack callBack) {
        String url = SDKUtils.getSDKURL(context) + TZApiUrl.SDK_LOG;
        postRequest(context, url, addCommonParams(context, params), callBack);
    }

    /**
     * Adds the common parameters and passes null headers, so the default header set is built.
     */
    public void postRequest(Context context, String url, HashMap<String, String> requestParams, TZHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = addCommonParams(context, requestParams);
        postRequest(context, url, params, null, callBack);
    }

    public void postRequest(Context context, String url, HashMap<String, String> params, HashMap<String, String> headers, TZHttpClient.OpenCallBack callBack) {

        // A null context returns without calling the callback at all.
        if (context == null) {
            LogUtils.noDebug("context为空");
            return;
        }
        if (!SDKUtils.isNetworkAvailable(context)) {
            // Missing network is reported through onFail with code -100001 and the
            // tzjh_no_network_tips string, before any request is made.
            callBack.onFail(-100001, LayoutUtil.getStringByName("tzjh_no_network_tips", context));
            return;
        }
        // Caller-supplied headers are used as given; the defaults are only built when no headers
        // are passed.
        if (headers == null) {
            headers = new HashMap<>();
            headers.put("accept", "*/*");
            headers.put("connection", "Keep-Alive");
            headers.put("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            headers.put("uuid", DeviceUtils.getUUID(context));
            headers.put("app_id", GlobalParamCache.getInstance().getAppId(context));
            headers.put("channel_id", GlobalParamCache.getInstance().getChannelId(context));
        }

        TZHttpClient.getInstance().post(url, params, headers, new TZHttpClient.OpenCallBack() {
            //成功回调
            @Override
            public void onSuccess(ResponseData data) {
                callBack.onSuccess(data);
            }

            //失败回调
            @Override
            public void onFail(int code, String message) {
                callBack.onFail(code, message);
            }
        });
    }

    /**
     * 添加公共参数
     *
     * @param context
     * @param params
     * @return
     */
    private HashMap<String, String> addCommonParams(Context context, HashMap<String, String> params) {
        try {
            // On IOException the stack trace is printed and null is returned in place of the map.
            return BaseHttpUtils.addCommonParams(context, params);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
