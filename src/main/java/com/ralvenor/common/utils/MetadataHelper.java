/*
 * Reads string meta-data entries from the application's manifest by key. Each getter passes a
 * fixed key to getMetadataByName, which loads the package's ApplicationInfo with GET_META_DATA and
 * drops the first character of the stored value. A missing context, name, PackageManager,
 * ApplicationInfo or metaData bundle yields null. An absent key or any thrown exception yields "",
 * so callers can get two kinds of empty result.
 */
package com.ralvenor.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class MetadataHelper {

    /**
     * 从 <meta-data android:name="TZ_CHANNEL" android:value="@xxx"/>
     * 获取渠道名
     */
    public static String getChannelName(Context context) {
        return getMetadataByName(context, "TZ_CHANNEL");
    }

    /**
     * 获取 模块化 渠道名
     */
    public static String getChannelModuleName(Context context) {
        // 模块化渠道，若未配置，用原渠道名
        String moduleName = getMetadataByName(context, "TZ_CHANNEL_MODULE");
        // isEmpty treats both null and "" as unset, so either empty result from getMetadataByName
        // falls back to TZ_CHANNEL.
        if (TextUtils.isEmpty(moduleName)) {
            moduleName = getChannelName(context);
        }
        return moduleName;
    }

    /**
     * 从 <meta-data android:name="TZ_AD_CHANNEL" android:value="@xxx"/>
     * 获取 广告渠道名
     */
    public static String getAdChannelName(Context context) {
        return getMetadataByName(context, "TZ_AD_CHANNEL");
    }

    /**
     * 从 <meta-data android:name="TZ_YIDUN_KEY" android:value="@xxx"/>
     * 获取 易盾key
     */
    public static String getYdKey(Context context) {
        return getMetadataByName(context, "TZ_YIDUN_KEY");
    }

    /**
     * 从 <meta-data android:name="TZ_BUGLY_APPID" android:value="@xxx"/>
     * 获取 bugly_appid
     */
    public static String getBuglyAppId(Context context) {
        return getMetadataByName(context, "TZ_BUGLY_APPID");
    }

    /**
     * 从 <meta-data android:name="TZ_ENABLE_ACTIVE" android:value="@xxx"/>
     * 获取 是否开启活跃
     */
    public static boolean isEnableActive(Context context) {
        // The comparison happens after the first character is dropped, so a stored "@1" gives true
        // while a stored "1" becomes "" and gives false.
        return "1".equals(getMetadataByName(context, "TZ_ENABLE_ACTIVE"));
    }

    /**
     * 从 <meta-data android:name="TZ_SCREEN_ORIENTATION" android:value="@xxx"/>
     * 获取 横竖屏
     */
    public static String getScreenOri(Context context) {
        return getMetadataByName(context, "TZ_SCREEN_ORIENTATION");
    }

    /**
     * 从 <meta-data android:name="TZ_MAIN_ACTIVITY" android:value="@xxx"/>
     * 获取 主Activity
     */
    public static String getMainActivity(Context context) {
        return getMetadataByName(context, "TZ_MAIN_ACTIVITY");
    }

    public static String getMetadataByName(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return null;
            }

            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                return null;
            }

            Bundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                return null;
            }

            // Bundle.getString returns null when the key holds a non-String value, so a numeric
            // meta-data value also ends up as "" here.
            String value = metaData.getString(name);
            if (value == null) {
                return "";
            }

            // Exactly one leading character is dropped, so "@abc" becomes "abc". An empty stored
            // string makes substring throw, and the catch below turns that into "".
            return value.substring(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
