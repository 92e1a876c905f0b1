/*
 * Acts as the SDK's single entry point for server calls. sdkLog builds a click event and sends it
 * through sdkLogRequest and postRequest to the SDK_LOG endpoint, and it only logs the outcome.
 * orderCheck sends a GET carrying just the order id to SDK_CHECK_ORDER and hands the caller's
 * callback straight to TZHttpClient. postRequest checks the context and network, fills in default
 * headers when none are given, and passes results to the callback only if it is not null. Every
 * endpoint is appended to the base URL from SDKUtils.getSDKURL.
 */
package com.ralvenor.channel.ralvenor.base.http.api;

import android.content.Context;
import android.text.TextUtils;

import com.ralvenor.channel.ralvenor.base.config.GameConfig;
import com.ralvenor.channel.ralvenor.base.config.SDKDataConfig;
import com.ralvenor.channel.ralvenor.base.http.BaseHttpUtils;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZApiUrl;
import com.ralvenor.channel.ralvenor.base.http.client.TZHttpClient;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.channel.ralvenor.utils.SDKUtils;

import java.util.HashMap;

public class TZHttpManager {
    /**
     * The holder class is initialised on the first call, so the single instance is created lazily,
     * and the JVM's class initialisation makes this thread-safe.
     */
    public static TZHttpManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private TZHttpManager() {
    }

    // 上报sdk点击的按钮id
    public void sdkLog(final Context context, final int log, final String ext) {
        long nowtime = System.currentTimeMillis();

        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", GameConfig.getInstance().getAppId());


        // The numeric id gets a fixed prefix, so log 12 is sent as "android_tz_12".
        params.put("button_id", "android_tz_" + log);
        String userid = Global.getInstance().getUserID();
        // user_id is sent only when a user id is present.
        if (!TextUtils.isEmpty(userid)) {
            params.put("user_id", userid);
        }

        params.put("click_time_ms", String.valueOf(nowtime));


        // A null ext is left out, but an empty string is still sent.
        if (ext != null) {
            params.put("ext", ext);
        }

        // The MAC address is sent only after SDKDataConfig reports that the user agreed to the
        // guide.
        if (SDKDataConfig.getIsAgreeGuide(context)) {
            params.put("mac_address", DeviceUtils.getMacAddress());
        }
        params.put("wifi_flag", "");

        sdkLogRequest(context, params, new TZHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData responseData) {
                // Only status 200 counts as logged; any other status is logged together with its
                // code, and nothing reaches the caller.
                if (responseData.getStatus() == 200) {
                    LogUtils.noDebug("sdk log : " + log);
                } else {
                    LogUtils.noDebug("sdk log : " + responseData.getStatus() + "：" + log);
                }

            }

            @Override
            public void onFail(int code, String msg) {
               LogUtils.noDebug("sdk log : fail:" + msg);
            }
        });
    }

    // 订单查询
    public void orderCheck(final Context context, final String pf_order_id, final TZHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        // The order query carries only pf_order_id, with no common parameters and no custom
        // headers from this class.
        params.put("pf_order_id", pf_order_id);

        String urlstr = SDKUtils.getSDKURL(context);
        urlstr = urlstr + TZApiUrl.SDK_CHECK_ORDER;
        TZHttpClient.getInstance().get(context, urlstr, params, callBack);
    }

    // 上报sdk日志到后台
    private void sdkLogRequest(final Context context, final HashMap<String, String> params, final TZHttpClient.OpenCallBack callBack) {
        String url = SDKUtils.getSDKURL(context);

        url = url + TZApiUrl.SDK_LOG;
        // Common parameters are added here, and the three-argument postRequest adds them again,
        // which rewrites the same keys with fresh values.
        postRequest(context, url, addCommonParams(context, params), callBack);
    }


    public void postRequest(Context context, String path, HashMap<String, String> params,
                            final TZHttpClient.OpenCallBack callBack) {
        // Passing null headers selects the default header set in the overload below.
        postRequest(context, path, addCommonParams(context, params), null, callBack);
    }

    public void postRequest(Context context, String path, HashMap<String, String> params, HashMap<String, String> headers, final TZHttpClient.OpenCallBack callBack) {
        // A null context returns without calling the callback at all.
        if (context == null){
            LogUtils.noDebug("context为空");
            return;
        }
        if (!SDKUtils.isNetworkAvailable(context)) {
            // With no network, onFail(-100001, ...) is called at once and no request is made.
            callBack.onFail(-100001, "当前无网络，请检查网络后重试！");
            return;
        }
        // Defaults apply only when headers is null; a caller's map is sent as-is, without app_id
        // or channel_id being added.
        if (headers == null) {
            headers = new HashMap<>();
            // 参数有第四个，且为空时，添加固定参数
            headers.put("accept", "*/*");
            headers.put("connection", "Keep-Alive");
            headers.put("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            headers.put("app_id", GameConfig.getInstance().getAppId());
            headers.put("channel_id", GameConfig.getInstance().getChannelId());

        }

        // The callback is wrapped so that a null callBack is skipped when the client reports a
        // result.
        TZHttpClient.getInstance().post(path, params, headers, new TZHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData responseData) {
                if (callBack != null) {
                    callBack.onSuccess(responseData);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callBack != null) {
                    callBack.onFail(code, msg);
                }
            }
        });
    }

    private HashMap<String, String> addCommonParams(Context context, HashMap<String, String> params) {
        // Delegates to BaseHttpUtils, so the caller's map is changed in place and returned.
        return BaseHttpUtils.addSdkCommonParams(context, params);
    }

    private static class LazyHolder {
        private static final TZHttpManager INSTANCE = new TZHttpManager();
    }
}
