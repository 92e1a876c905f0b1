/*
 * Holds app ID, channel ID, channel name and online/overseas flags in one shared instance, so
 * callers get the same values. init sets the first four from an SDK config map. Each getter uses
 * the cached value, and only when it is empty reads it from SDKDataConfig or MetadataHelper and
 * caches the result. overseasStr is filled only this way, because init never sets it.
 */
package com.ralvenor.common.juhesdk;

import android.content.Context;
import android.text.TextUtils;

import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.utils.MetadataHelper;

import java.util.HashMap;

public class GlobalParamCache {
    private String appId;
    private String channelId;
    private String channelName;
    private String onlineStr;
    private String overseasStr;

    /**
     * A missing key leaves its field null, so the getter reads it later; a value that is not a
     * String throws ClassCastException.
     */
    public void init(HashMap<String, Object> sdkConfig) {
        appId = (String) sdkConfig.get("tzAppId");
        channelId = (String) sdkConfig.get("tzChannelId");
        channelName = (String) sdkConfig.get("tzChannelName");
        onlineStr = (String) sdkConfig.get("tzOnline");
    }

    /**
     * The JVM creates INSTANCE once, when getInstance first loads this holder class.
     */
    private static class LazyHolder {
        private static final GlobalParamCache INSTANCE = new GlobalParamCache();
    }

    private GlobalParamCache() {
    }

    public static GlobalParamCache getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The config lookup runs only if the field is empty and context is non-null; with null context
     * and nothing cached, the result is "".
     */
    public String getAppId(Context context) {
        // 若未初始化，读配置文件，不报错
        if (TextUtils.isEmpty(appId)) {
            if (context != null) {
                appId = SDKDataConfig.getTzAppid(context);
            }
        }
        if (appId != null)
            return appId;
        else
            return "";
    }

    public String getChannelId(Context context) {
        // 若未初始化，读配置文件，不报错
        if (TextUtils.isEmpty(channelId)) {
            if (context != null) {
                channelId = SDKDataConfig.getTzChannelid(context);
            }
        }
        if (channelId != null)
            return channelId;
        else
            return "";
    }

    public String getChannelName(Context context) {
        // 若未初始化，读配置文件，不报错
        if (TextUtils.isEmpty(channelName)) {
            if (context != null) {
                channelName = MetadataHelper.getChannelName(context);
            }
        }
        if (channelName != null)
            return channelName;
        else
            return "";
    }

    /**
     * 是否是在线用户   1 在线用户
     */
    public boolean isOnline(Context context) {
        // 若未初始化，读配置文件，不报错
        if (TextUtils.isEmpty(onlineStr)) {
            if (context != null) {
                onlineStr = SDKDataConfig.getTzOnline(context);
            }
        }
        // Only the exact string "1" gives true; "0", "true" or an empty value give false.
        if (!TextUtils.isEmpty(onlineStr) && onlineStr.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否是海外用户  1 海外用户
     */
    public boolean isOverseas(Context context) {
        // 若未初始化，读配置文件，不报错
        if (TextUtils.isEmpty(overseasStr)) {
            if (context != null) {
                overseasStr = SDKDataConfig.getTzIsOverseas(context);
            }
        }
        // Calling equals on the literal also covers a null overseasStr, which gives false.
        return "1".equals(overseasStr);
    }

}
