/*
 * Builds and parses the request data shared by the SDK's HTTP calls. addCommonParams fills a
 * caller's map in place with app, channel, device and version fields taken from the global cache,
 * device helpers and string resources, and it gets the product code from getProCode, which reads
 * the APK channel. getRequestParamsToString and getCertSignString flatten maps into key=value
 * text. responseData turns a JSON reply into a ResponseData and falls back to a default object.
 */
package com.ralvenor.common.juhesdk.base.http;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.vasdolly.helper.ChannelReaderUtil;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.juhesdk.GlobalParamCache;
import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.NetWorkUtils;
import com.ralvenor.common.utils.LayoutUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BaseHttpUtils
 * @Description: http请求公共参数
 */
public class BaseHttpUtils {

    /**
     * A key that is missing or JSON null keeps its default of 0 or an empty string, because
     * optString on a JSON null would give the text "null"; for example {"status":200,"msg":"ok"}
     * yields status 200, msg "ok", and empty data and sdk.
     */
    public static ResponseData responseData(String responseData) {
        ResponseData result = new ResponseData(0, "", "", "");

        if (!TextUtils.isEmpty(responseData)) {
            try {
                JSONObject json = new JSONObject(responseData);
                int status = 0;
                if (!json.isNull("status")) {
                    status = json.optInt("status");
                }
                String msg = "";
                if (!json.isNull("msg")) {
                    msg = json.optString("msg");
                }
                String data = "";
                if (!json.isNull("data")) {
                    data = json.optString("data");
                }
                String sdk = "";
                if (!json.isNull("sdk")) {
                    sdk = json.optString("sdk");
                }
                result = new ResponseData(status, msg, data, sdk);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 设置请求参数到字符串
     *
     * @param requestParams 请求参数
     * @return
     */
    public static String getRequestParamsToString(Map<String, String> requestParams) {
        // Joins entries as key=value pairs separated by '&', without URL encoding and in the map's
        // own iteration order; {a=1,b=2} gives "a=1&b=2", or the reverse for a HashMap, and an
        // empty map gives an empty string.
        Set<Map.Entry<String, String>> entrySet = requestParams.entrySet();
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            sb.append(next.getKey());
            sb.append("=");
            sb.append(next.getValue());
            if (iterator.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }


    /**
     * 获取签名字符串
     *
     * @param time
     * @param params
     * @return
     */
    public static String getCertSignString(long time, Map<String, String> params) {
        // The timestamp is prefixed with no separator, and the four keys always appear in this
        // fixed order; with time 42 and app_id 7 the text starts "42app_id=7&channel_id=", and an
        // absent key is written as null.
        String sign = time + "app_id=" + params.get("app_id")
                + "&channel_id=" + params.get("channel_id")
                + "&app_sign=" + params.get("app_sign")
                + "&app_name=" + params.get("app_name");
        return sign;
    }

    /**
     * 添加公共参数
     */
    public static HashMap<String, String> addCommonParams(Context context, HashMap<String, String> params) throws IOException {
        // Writes into the same map and returns it, overwriting any caller values for these keys;
        // game_id and app_id both get the cached app id.
        params.put("game_id", GlobalParamCache.getInstance().getAppId(context));
        params.put("app_id", GlobalParamCache.getInstance().getAppId(context));
        params.put("channel_id", GlobalParamCache.getInstance().getChannelId(context));
        params.put("uuid", DeviceUtils.getUUID(context));
        // imei is the only key a caller can preset here; when it is absent it repeats the uuid
        // value.
        if (!params.containsKey("imei")) {
            params.put("imei", DeviceUtils.getUUID(context));
        }
        params.put("platform", "android");
        params.put("phone_model", DeviceUtils.getModel());
        params.put("phone_ver", DeviceUtils.getOSversion());
        params.put("sys_ver", DeviceUtils.getOSversion());
        params.put("ad_id", "");
        params.put("system", "");
        params.put("network", "" + NetWorkUtils.getAPNType(context));
        String pkname = DeviceUtils.getApkPackageName(context);
        params.put("pkname", pkname);
        params.put("version", String.valueOf(DeviceUtils.getVersionCode(context)));
        // 推广产品码
        params.put("pro_code", getProCode(context));

        params.put("app_ver_name", DeviceUtils.getVersionName(context));
        params.put("app_ver_code", String.valueOf(DeviceUtils.getVersionCode(context)));

        String base_ver = LayoutUtil.getStringByName("tz_base_app_ver", context);
        String juhe_ver = LayoutUtil.getStringByName("tz_sdk_juhe_ver", context);
        String channel_ver = LayoutUtil.getStringByName("tz_sdk_channel_ver", context);
        // Version triple built from three string resources, each empty part written as 0: base 2,
        // an empty juhe part and channel 5 give "2.0.5". When the base part is empty the whole
        // field is just "0".
        String appVerName = (TextUtils.isEmpty(base_ver) ? "0" : base_ver) + "." +
                (TextUtils.isEmpty(juhe_ver) ? "0" : juhe_ver) + "." +
                (TextUtils.isEmpty(channel_ver) ? "0" : channel_ver);

        params.put("app_cur_ver_name", TextUtils.isEmpty(base_ver) ? "0" : appVerName);
        String base_ver_code = LayoutUtil.getStringByName("tz_app_cur_ver_code", context);
        params.put("app_cur_ver_code", TextUtils.isEmpty(base_ver_code) ? "0" : base_ver_code);
        params.put("brand", DeviceUtils.getBrand());
        params.put("device_type", DeviceUtils.getDeviceType(context));
        params.put("app_platform", DeviceUtils.getAppPlatform());
        params.put("cpu_arch", DeviceUtils.getCpuArch());
        params.put("lang", DeviceUtils.getLanguage());
        return params;
    }

    public static String getProCode(Context context) {
        // 广点通渠道不上报推广产品码
        if (AppUtils.getMetaInfo(context, "TZ_AD_CHANNEL").equals("guangdiantong")) {
            return "";
        } else {
            return ChannelReaderUtil.getChannel(context);
        }
    }
}
