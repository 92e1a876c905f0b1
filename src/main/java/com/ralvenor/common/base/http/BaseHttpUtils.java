/*
 * Shares helpers for the SDK's HTTP layer. responseData turns a server JSON reply into a
 * ResponseData holding status, msg, data and sdk, and falls back to defaults on empty or malformed
 * input. getRequestParamsToString and getCertSignString flatten parameter maps into strings.
 * addCommonParams fills a caller's map with app, channel and device fields drawn from
 * SDKDataConfig, DeviceUtils and named resources.
 */
package com.ralvenor.common.base.http;

import android.content.Context;
import android.text.TextUtils;

import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.NetWorkUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpUtils {
    /**
     * Every field starts at a default (0 or ""), so absent fields, empty input and unparsable JSON
     * all yield a usable object. For example, {"status":1,"data":{"a":2}} gives status 1, msg "",
     * data "{\"a\":2}" and sdk "", because optString returns a nested object as its JSON text.
     */
    public static ResponseData responseData(String s) {
        int status = 0;
        String msg = "";
        String data = "";
        String sdk = "";
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                // isNull is true for both an absent key and an explicit JSON null, so either case
                // keeps the default.
                if (!jsonObject.isNull("status")) {
                    status = jsonObject.optInt("status");
                }
                if (!jsonObject.isNull("msg")) {
                    msg = jsonObject.optString("msg");
                }
                if (!jsonObject.isNull("data")) {
                    data = jsonObject.optString("data");
                }
                if (!jsonObject.isNull("sdk")) {
                    sdk = jsonObject.optString("sdk");
                }
                return new ResponseData(status, msg, data, sdk);
            } catch (JSONException e) {
                // A parse failure is only logged; control falls through to the default-valued
                // result below.
                e.printStackTrace();
            }
        }
        return new ResponseData(status, msg, data, sdk);
    }

    /**
     * Keys and values are appended as-is, in the map's own iteration order. For example, an
     * ordered map {a=1, b=2} gives "a=1&b=2", and an empty map gives "".
     */
    public static String getRequestParamsToString(Map<String, String> params) {
        final Set<Map.Entry<String, String>> set = params.entrySet();
        StringBuilder stringBuilder = new StringBuilder();
        final Iterator<Map.Entry<String, String>> iterator = set.iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, String> entry = iterator.next();
            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(entry.getValue());
            // The separator is only added when another entry follows, so the string never ends
            // with "&".
            if (iterator.hasNext()) {
                stringBuilder.append("&");
            }
        }
        return stringBuilder.toString();
    }

    public static String getCertSignString(long msTimestamp, Map<String, String> params) {
        // The timestamp is prefixed with no separator, and the four fields always appear in this
        // fixed order. For example, 1000 with app_id=7, channel_id=3, app_sign=s and app_name=n
        // gives "1000app_id=7&channel_id=3&app_sign=s&app_name=n". A missing key becomes the text
        // "null" through string concatenation.
        return msTimestamp + "app_id=" + params.get("app_id") +
                "&channel_id=" + params.get("channel_id") + "&app_sign=" +
                params.get("app_sign") + "&app_name=" + params.get("app_name");
    }

    /**
     * 添加通用参数
     *
     * @param context
     * @param request
     * @return
     */
    public static HashMap<String, String> addCommonParams(Context context, HashMap<String, String> request) throws IOException {
        // game_id and app_id both carry the same configured app id.
        request.put("game_id", SDKDataConfig.getTzAppid(context));
        request.put("app_id", SDKDataConfig.getTzAppid(context));
        request.put("channel_id", SDKDataConfig.getTzChannelid(context));
        request.put("uuid", DeviceUtils.getUUID(context));
        // Only imei keeps a value the caller supplied. Every other key here overwrites what the
        // map already held.
        if (!request.containsKey("imei")) {
            request.put("imei", DeviceUtils.getUUID(context));
        }

        request.put("platform", "android");
        request.put("phone_model", DeviceUtils.getModel());
        request.put("phone_ver", DeviceUtils.getOSversion());
        request.put("sys_ver", DeviceUtils.getOSversion());
        request.put("ad_id", "");
        request.put("system", "");
        // Concatenating with "" turns the network type into a string.
        request.put("network", NetWorkUtils.getAPNType(context) + "");
        request.put("pro_code", SDKDataConfig.getProCode(context));
        request.put("app_ver_name", DeviceUtils.getVersionName(context));
        request.put("app_ver_code", String.valueOf(DeviceUtils.getVersionCode(context)));

        String baseSdkVer = LayoutUtil.getStringByName("tz_base_app_ver", context);
        String juheSdkVer = LayoutUtil.getStringByName("tz_sdk_juhe_ver", context);
        String tzSdkVer = LayoutUtil.getStringByName("tz_sdk_channel_ver", context);
        // Builds a three-part version, with an empty part replaced by "0". For example, base "2",
        // juhe empty and channel "5" give "2.0.5".
        String versionName = (TextUtils.isEmpty(baseSdkVer) ? "0" : baseSdkVer) + "."
                + (TextUtils.isEmpty(juheSdkVer) ? "0" : juheSdkVer) + "."
                + (TextUtils.isEmpty(tzSdkVer) ? "0" : tzSdkVer);

        request.put("app_cur_ver_name", versionName);
        // Defaults to "0" when the resource is empty, so the field is never blank.
        String baseSdkVerCode = LayoutUtil.getStringByName("tz_app_cur_ver_code", context);
        if (TextUtils.isEmpty(baseSdkVerCode)) {
            baseSdkVerCode = "0";
        }
        request.put("app_cur_ver_code", baseSdkVerCode);//基础sdk 版本号
        request.put("brand", DeviceUtils.getBrand());
        request.put("device_type", DeviceUtils.getDeviceType(context));
        request.put("app_platform", DeviceUtils.getAppPlatform());
        request.put("cpu_arch", DeviceUtils.getCpuArch());
        request.put("lang", DeviceUtils.getLanguage());
        return request;
    }

}
