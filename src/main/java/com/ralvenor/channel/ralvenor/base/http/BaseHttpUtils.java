/*
 * Prepares and parses the data exchanged with the SDK server. responseData turns a JSON reply body
 * into a ResponseData and falls back to status 0 and empty strings. getRequestParamsToString and
 * getCertSignString flatten a parameter map into text. addSdkCommonParams and addCommonParams
 * write app, channel and device fields into the caller's map and return that same map.
 * buildFloatUrl appends those fields, plus the current user's id and token, as query parameters to
 * a given URL. The class has no fields, and every method is static.
 */
package com.ralvenor.channel.ralvenor.base.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvenor.channel.ralvenor.base.config.GameConfig;
import com.ralvenor.channel.ralvenor.base.config.SDKDataConfig;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.utils.NetWorkUtils;
import com.ralvenor.common.utils.LayoutUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpUtils {

    /**
     * On null or empty input, or JSON that fails to parse, the result is ResponseData(0, "", "",
     * ""). A key that is missing or holds JSON null keeps its default, so
     * {"status":200,"msg":"ok"} yields status 200, msg "ok" and empty data and fourth field.
     */
    public static ResponseData responseData(String json) {
        ResponseData responseData = new ResponseData(0, "", "", "");
        int status = 0;
        String msg = "";
        String data = "";
        String tzsdk = "";
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (!jsonObject.isNull("status")) {
                    status = jsonObject.optInt("status");
                }
                if (!jsonObject.isNull("msg")) {
                    msg = jsonObject.optString("msg");
                }
                if (!jsonObject.isNull("data")) {
                    // optString returns a nested object or array as its JSON text, so callers get
                    // data still serialized and must parse it themselves.
                    data = jsonObject.optString("data");
                }
                // The key is used exactly as written, and its value fills the fourth ResponseData
                // field.
                if (!jsonObject.isNull("com/ralvenor/sdk")) {
                    tzsdk = jsonObject.optString("com/ralvenor/sdk");
                }
                responseData =  new ResponseData(status, msg, data, tzsdk);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseData;
    }

    /**
     * Joins the entries as key=value pairs separated by "&", in the map's iteration order. Nothing
     * is URL-encoded, a null value is written as "null", and an empty map gives "". For example
     * {a=1, b=2} can give "a=1&b=2".
     */
    public static String getRequestParamsToString(Map<String, String> params) {
        Set<Map.Entry<String, String>> entries = params.entrySet();
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            sb.append(entry.getKey()).append("=").append(entry.getValue());
            if (iterator.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    /**
     * The time is prepended with no separator, and the four fields follow in a fixed order. Absent
     * keys print as "null": time 100 with only app_id "7" gives
     * "100app_id=7&channel_id=null&app_sign=null&app_name=null".
     */
    public static String getCertSignString(long time, Map<String, String> params) {
        String certstr = ((time +
                "app_id=" + params.get("app_id") + "&channel_id=" + params.get("channel_id") + "&"
                + "app_sign=" + params.get("app_sign") + "&app_name=" + params.get("app_name")));
        return certstr;
    }

    /**
     * Writes into the caller's map and returns the same map, overwriting any of these keys that
     * are already present.
     */
    public static HashMap<String, String> addSdkCommonParams(Context context, HashMap<String, String> params) {
        params.put("app_id", GameConfig.getInstance().getAppId());
        params.put("channel_id", GameConfig.getInstance().getChannelId());

        params.put("phone_model", DeviceUtils.getModel());
        params.put("phone_ver", DeviceUtils.getOSversion());

        params.put("package_name", DeviceUtils.getApkPackageName(context));
        params.put("client_only", DeviceUtils.getUUID(context));

        params.put("app_ver_name", DeviceUtils.getVersionName(context));
        params.put("app_ver_code", String.valueOf(DeviceUtils.getVersionCode(context)));

        // The three version parts are looked up as string resources by name.
        String basestr = LayoutUtil.getStringByName("tz_base_app_ver", context);
        String sjhestr = LayoutUtil.getStringByName("tz_sdk_juhe_ver", context);
        String stzstr = LayoutUtil.getStringByName("tz_sdk_channel_ver", context);
        // If the base part is empty, the version is just "0" and the other two parts are ignored.
        // Otherwise each empty part becomes "0", so base "2", juhe "3" and an empty channel part
        // give "2.3.0".
        if (TextUtils.isEmpty(basestr)) {
            basestr = "0";
        } else {
            if (TextUtils.isEmpty(sjhestr)) sjhestr = "0";
            if (TextUtils.isEmpty(stzstr)) stzstr = "0";
            basestr = basestr + "." + sjhestr + "." + stzstr;
        }

        params.put("app_cur_ver_name", basestr);

        String tzstr = LayoutUtil.getStringByName("tz_app_cur_ver_code", context);
        // A missing current version code is sent as "0" rather than left empty.
        if (TextUtils.isEmpty(tzstr)) tzstr = "0";

        params.put("app_cur_ver_code", tzstr);

        params.put("brand", DeviceUtils.getBrand());
        params.put("device_type", DeviceUtils.getDeviceType(context));
        params.put("app_platform", DeviceUtils.getAppPlatform());
        params.put("cpu_arch", DeviceUtils.getCpuArch());

        return params;
    }


    /*用于添加请求api的公共参数*/
    public static HashMap<String, String> addCommonParams(Context context, HashMap<String, String> params) throws IOException {
        // game_id and app_id both carry the configured app id.
        params.put("game_id", GameConfig.getInstance().getAppId());
        params.put("app_id", GameConfig.getInstance().getAppId());
        params.put("channel_id", GameConfig.getInstance().getChannelId());


        params.put("uuid", DeviceUtils.getUUID(context));
        // An imei the caller already put in the map is kept; otherwise it gets the same UUID as
        // uuid.
        if (!params.containsKey("imei")) {
            params.put("imei", DeviceUtils.getUUID(context));
        }
        params.put("platform", "android");

        params.put("phone_model", DeviceUtils.getModel());
        params.put("phone_ver", DeviceUtils.getOSversion());
        params.put("sys_ver", DeviceUtils.getOSversion());
        // ad_id and system are always sent as empty strings.
        params.put("ad_id", "");
        params.put("system", "");
        params.put("network", NetWorkUtils.getAPNType(context) + "");
        params.put("brand", DeviceUtils.getBrand());
        params.put("device_type", DeviceUtils.getDeviceType(context));
        params.put("app_platform", DeviceUtils.getAppPlatform());
        params.put("cpu_arch", DeviceUtils.getCpuArch());

        return params;
    }
    /*悬浮窗拼接Url*/
    public static String buildFloatUrl(Context context, String path) throws IOException {
        // Parameters are appended after any query the path already has, and appendQueryParameter
        // encodes each value.
        Uri originalUri = Uri.parse(path);

        Uri.Builder builder = originalUri.buildUpon();

        // "v" is the current time in whole seconds.
        long timestamp = System.currentTimeMillis() / 1000;
        builder.appendQueryParameter("v", "" + timestamp);
        builder.appendQueryParameter("app_id", GameConfig.getInstance().getAppId());
        builder.appendQueryParameter("channel_id", GameConfig.getInstance().getChannelId());
        builder.appendQueryParameter("user_id", Global.getInstance().getUserID());
        builder.appendQueryParameter("user_token", Global.getInstance().getToken());

        String tzidstr = Global.getInstance().getTzAccountId();
        // An empty or "0" account id in Global falls back to the id stored through SDKDataConfig.
        if (TextUtils.isEmpty(tzidstr) || "0".equals(tzidstr)) {
            tzidstr = SDKDataConfig.getTzGameAccountId(context);
        }


        builder.appendQueryParameter("tz_account_id", tzidstr);
        builder.appendQueryParameter("client_only", DeviceUtils.getUUID(context));
        builder.appendQueryParameter("imei_idfa", DeviceUtils.getUUID(context));
        builder.appendQueryParameter("platform", "android");

        builder.appendQueryParameter("package_name", DeviceUtils.getApkPackageName(context));
        builder.appendQueryParameter("app_version_name", DeviceUtils.getVersionName(context));

        builder.appendQueryParameter("phone_model", DeviceUtils.getModel());
        builder.appendQueryParameter("phone_ver", DeviceUtils.getOSversion());

        builder.appendQueryParameter("brand", DeviceUtils.getBrand());
        builder.appendQueryParameter("device_type", DeviceUtils.getDeviceType(context));
        builder.appendQueryParameter("app_platform", DeviceUtils.getAppPlatform());
        builder.appendQueryParameter("cpu_arch", DeviceUtils.getCpuArch());
        String returnUrl = builder.toString();
        LogUtils.w("用户信息页面请求参数----->" + returnUrl);
        return returnUrl;
    }
}
