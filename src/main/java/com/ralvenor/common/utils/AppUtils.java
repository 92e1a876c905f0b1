/*
 * Groups static app-level helpers: package version queries, install checks for two third-party
 * apps, manifest meta-data reads, notch height, conversions between maps and JSON, an API 26
 * orientation workaround, the choice of launch activity, the clipboard and the agreement checkbox.
 * Most methods stand alone; getGameLoadActivity combines getMetaInfo, MetadataHelper,
 * SharePrefController, SDKDataConfig and the class probe in Clazz.
 */
package com.ralvenor.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.widget.CheckBox;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.reflection.Clazz;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    // 版本号
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Returns 0 when the package lookup fails.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // 版本名
    public static String getVersionName(Context context) {
        // Starts as an empty string so a failed lookup returns ""; a package with no versionName
        // still yields null.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * @Description 微信是否安装
     */
    public static boolean isWxInstall(Context context) {
        //不建议使用PackageManager判断，部分手机会不准，导致明明安装了微信，判断为未安装
        return isWxInstallFromWxApi(context);
    }

    public static boolean isWxInstallFromWxApi(Context context) {
        // Uses an empty app id and no signature check, only to ask whether the app is installed.
        return WXAPIFactory.createWXAPI(context, "", false).isWXAppInstalled();
    }

    // 支付宝是否安装
    public static boolean isZFBInstall(Context context) {
        // 先通过 scheme 探测，失败再查包信息
        try {
            Uri uri = Uri.parse("alipays://platformapi/startApp");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // An activity that resolves for the scheme is enough; otherwise the package lookup
            // below decides.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e("isZFBInstall resolveActivity error: " + e);
        }

        try {
            //com.eg.android.AlipayGphone
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("isZFBInstall getPackageInfo error: " + e);
            return false;
        }
    }

    /**
     *  功能描述 : 获取配置在 AndroidManifest.xml application 中的meta 值
     *
     * @param context 该context 必须与当前 manifest 文件所在的项目一直
     *                更为安全的是:在当前项目调用 或 使用当前项目的 Application获取
     * @param metaKey 需要获取的 key
     * @return xml 中meta 的值
     *            去掉首字符后返回
     */
    public static String getMetaInfo(Context context, String metaKey) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing metaData bundle or key throws NullPointerException here, which is caught
            // below so the method returns "".
            String value = appInfo.metaData.get(metaKey).toString();
            LogUtils.noDebug(metaKey + " : " + value);
            // Drops the first character, e.g. a stored "a1024" gives "1024"; an empty value makes
            // substring throw, which also returns "".
            return value.substring(1);
        } catch (Exception e) {
            // 可能不存在这个metadata，是做可选
            LogUtils.noDebug("GameId meta-data not found: " + e.getMessage());
            return "";
        }
    }

    /**
     * 获取刘海高度
     *
     * @param activity
     * @return 0 则代表无刘海
     */
    public static int getNotchHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Returns 0 below API 28 and whenever the root insets or cutout are null; otherwise
            // the result is the top safe inset in pixels.
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    return displayCutout.getSafeInsetTop();
                }
            }
        }
        return 0;
    }

    /**
     * 将Map<String, Object>的键值对转成Map<String, String>
     */
    public static HashMap<String, String> convertToStringMap(Map<String, Object> map) {
        HashMap<String, String> stringMap = new HashMap<>();
        Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            // String.valueOf turns a null value into "null", unlike toStringMap, which drops it; a
            // null map throws here.
            String value = String.valueOf(entry.getValue());
            stringMap.put(entry.getKey(), value);
        }
        return stringMap;
    }

    public static Map<String, String> toStringMap(Map<String, Object> map) {
        Map<String, String> stringMap = new HashMap<>();
        // A null map gives an empty result, and entries with null values are skipped, e.g. {a=1,
        // b=null} gives {a="1"}.
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                if (value != null) {
                    stringMap.put(entry.getKey(), String.valueOf(value));
                }
            }
        }
        return stringMap;
    }

    // 将JSON字符串转换为Map<String, String>
    public static Map<String, String> jsonToStringMap(String json) {
        // 处理空字符串或null
        if (TextUtils.isEmpty(json)) {
            // Both empty input and unparsable JSON return null, not an empty map, so callers must
            // check for null.
            return null;
        }

        try {
            Map<String, String> map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(json);
            // 遍历JSONObject的所有键值对
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text, e.g. the number 1 becomes "1".
                String value = jsonObject.optString(key);
                map.put(key, value);
            }
            return map;
        } catch (JSONException e) {
        }
        return null;
    }

    // 将Map<String, String>格式的列表转换为JSON字符串
    public static String mapListToJson(List<Map<String, String>> mapList) {
        JSONArray jsonArray = new JSONArray();

        // A null list gives "[]"; each map becomes one object, in list order.
        if (mapList != null) {
            for (Map<String, String> map : mapList) {
                JSONObject jsonObject = new JSONObject(map);
                jsonArray.put(jsonObject);
            }
        }

        return jsonArray.toString();
    }

    /**
     * Android 8.0 上将屏幕方向设为未指定，规避以下异常：
     * java.lang.IllegalStateException: Only fullscreen opaque activities can request orientation
     */
    public static void fixAndroid8OrientationCrash(Activity activity) {
        // Only API 26 exactly is targeted, not 27.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                //得到mActivityInfo对象
                Field mActivityInfo = Activity.class.getDeclaredField("mActivityInfo");
                mActivityInfo.setAccessible(true);
                /*取出当前的ActivityInfo对象*/
                ActivityInfo info = (ActivityInfo) mActivityInfo.get(activity);
                info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 获取游戏loadActivity
    public static String getGameLoadActivity(Context context) {
        // The default is the TZ_MAIN_ACTIVITY meta-data after getMetaInfo has stripped its first
        // character.
        String mainActivity = AppUtils.getMetaInfo(context, "TZ_MAIN_ACTIVITY");
        String loadModeMeta = MetadataHelper.getMetadataByName(context, SDKDataConfig.TZ_GAME_LOAD_MODE);
        LogUtils.d("getGameLoadActivity mainActivity(meta):" + mainActivity + ", loadModeMeta:" + loadModeMeta);
        // Without load-mode meta-data, the locally stored mode is never consulted.
        if (!TextUtils.isEmpty(loadModeMeta)) {
            final boolean hasLocalRecord = SharePrefController.containsKey("tzsdk_prefs", context, SDKDataConfig.TZ_GAME_LOAD_MODE);
            // 本地值优先，本地没有则取 meta 值（解析失败默认为 1）
            int loadMode = hasLocalRecord ? SDKDataConfig.getGameLoadMode(context) : 1;
            if (!hasLocalRecord) {
                try {
                    loadMode = Integer.parseInt(loadModeMeta);
                } catch (NumberFormatException e) {
                }
            }
            LogUtils.d("getGameLoadActivity hasLocalRecord:" + hasLocalRecord + ", mode:" + loadMode);
            // 0为直接进App模式，有依赖类则使用
            if (loadMode == 0 && Clazz.isDependency(Clazz.Name.CLASS_MAIN_ACTIVITY_KE_SHAN)) {
                mainActivity = Clazz.Name.CLASS_MAIN_ACTIVITY_KE_SHAN;
            }
        }
        LogUtils.d("getGameLoadActivity result:" + mainActivity);
        return mainActivity;
    }

    // 复制文本到剪贴板
    public static void copyString(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip; "tzsdk" is only the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText("tzsdk", text));
    }

    /**
     * 登录界面协议勾选框的初始状态：初始化配置的 agreement_status 为 1 时默认勾选
     *
     * @param where 所在界面：homeLogin、accountLogin、accountReg
     */
    public static void setAgreementCheckBox(Context context, CheckBox checkBox, String where) {
        // Checked only when agreement_status is exactly 1; any other value leaves the box
        // unchecked.
        checkBox.setChecked(Global.getInstance().getAgreement_status() == 1);
    }

    // 天宗应用 id（字符串资源 tz_app_id）
    public static String getTzAppid(Activity activity) {
        return SDKDataConfig.getTzAppid(activity);
    }
}
