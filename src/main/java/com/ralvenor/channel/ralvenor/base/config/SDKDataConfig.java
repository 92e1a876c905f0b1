/*
 * Keeps the SDK's persisted settings and session data as static getter and setter pairs, each
 * reading or writing one key in the "tzsdk_prefs" preferences file through the SharePrefController
 * helpers. Getters fall back to a default when a key was never written: "" for strings, 0L for the
 * long, and false for booleans except the Ali OAuth flag. User info is the one value held in two
 * places, an in-memory copy in the Global singleton and a JSON string in preferences, and the save
 * and get methods keep the two in step.
 */
package com.ralvenor.channel.ralvenor.base.config;

import android.content.Context;

import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.utils.SharePrefController;

import org.json.JSONObject;

public class SDKDataConfig extends SharePrefController {

    /**
     * These string values are the keys actually stored in the preferences file, so changing one
     * leaves data saved under the old key unreadable.
     */
    public static String TZ_PLATFORM = "TZ_PLATFORM";
    public static String IS_AGREE_GUIDE = "IS_AGRREE_GUIDE";//是否同意用户须知
    public static String IS_GET_VERSION_INFO = "IS_GET_VERSION_INFO";
    public static String IS_PERMISSION_RESULT = "IS_PERMISSION_RESULT";
    public static String TZ_UUID = "TZ_UUID";
    public static String TZ_OAID = "TZ_OAID";
    public static String TZ_OAID_CERT = "TZ_OAID_CERT";
    public static String TZ_OAID_CERT_EXPIRATION_TIME = "TZ_OAID_CERT_EXPIRATION_TIME";
    public static String CRASH_DATA = "CRASH_DATA";
    public static String ALI_OAUTH_INIT = "ALI_OAUTH_INIT";
    public static String TZ_CHANNELID = "TZ_CHANNELID";
    public static String TZ_ON_LINE = "TZ_ON_LINE";
    public static String TZ_APPID = "TZ_GID";
    public static String TZ_TOKEN = "TZ_TOKEN";
    public static String TZ_USERINFO = "TZ_USERINFO";
    public static String TZ_GAME_ACCOUNT_ID = "TZ_GAME_ACCOUNT_ID";

    public static String getTzPlatform(Context context) {
        return getStringData("tzsdk_prefs", context, TZ_PLATFORM, "");
    }

    public static void setTzPlatform(Context context, String data) {
        putStringData("tzsdk_prefs", context, TZ_PLATFORM, data);
    }

    /**
     * An install that has never stored this flag reads as not agreed.
     */
    public static boolean getIsAgreeGuide(Context context) {
        return getBooleanData("tzsdk_prefs", context, IS_AGREE_GUIDE, false);
    }

    public static void setIsAgreeGuide(Context context, boolean data) {
        putBooleanData("tzsdk_prefs", context, IS_AGREE_GUIDE, data);
    }

    public static boolean getIsPermissionResult(Context context) {
        return getBooleanData("tzsdk_prefs", context, IS_PERMISSION_RESULT, false);
    }

    public static void setIsPermissionResult(Context context, boolean data) {
        putBooleanData("tzsdk_prefs", context, IS_PERMISSION_RESULT, data);
    }

    public static String getTzUUID(Context context) {
        return getStringData("tzsdk_prefs", context, TZ_UUID, "");
    }

    public static void setTzUUID(Context context, String data) {
        putStringData("tzsdk_prefs", context, TZ_UUID, data);
    }

    public static String getOaid(Context context) {
        return getStringData("tzsdk_prefs", context, TZ_OAID, "");
    }

    public static void setOaid(Context context, String oaid) {
        putStringData("tzsdk_prefs", context, TZ_OAID, oaid);
    }

    public static String getOaidCert(Context context) {
        return getStringData("tzsdk_prefs", context, TZ_OAID_CERT, "");
    }

    public static void setOaidCert(Context context, String oaidCert) {
        putStringData("tzsdk_prefs", context, TZ_OAID_CERT, oaidCert);
    }

    /**
     * Returns 0L until a time has been stored.
     */
    public static long getOaidCertExpirationTime(Context context) {
        return getLongData("tzsdk_prefs", context, TZ_OAID_CERT_EXPIRATION_TIME, 0L);
    }

    public static void setOaidCertExpirationTime(Context context, long o) {
        putLongData("tzsdk_prefs", context, TZ_OAID_CERT_EXPIRATION_TIME, o);
    }

    public static void setIsGetVersionInfo(Context context, boolean data) {
        putBooleanData("tzsdk_prefs", context, IS_GET_VERSION_INFO, data);
    }

    public static boolean getIsGetVersionInfo(Context context) {
        return getBooleanData("tzsdk_prefs", context, IS_GET_VERSION_INFO, false);
    }

    public static String getCrashData(Context context) {
        return getStringData("tzsdk_prefs", context, CRASH_DATA, "");
    }

    public static void setCrashData(Context context, String data) {
        putStringData("tzsdk_prefs", context, CRASH_DATA, data);
    }

    /**
     * Unlike the other boolean flags, this one reads as true when it has never been written.
     */
    public static boolean getAliOauthInit(Context context) {
        return getBooleanData("tzsdk_prefs", context, ALI_OAUTH_INIT, true);
    }

    public static void setAliOauthInit(Context context, boolean data) {
        putBooleanData("tzsdk_prefs", context, ALI_OAUTH_INIT, data);
    }

    public static void saveToken(Context context, String token) {
        putStringData("tzsdk_prefs", context, TZ_TOKEN, token);
    }

    public static String getToken(Context context) {
        return getStringData("tzsdk_prefs", context, TZ_TOKEN, "");
    }

    /**
     * 保存用户信息字段
     *
     * @param context
     * @param jsonObject 用户信息字段
     */
    public static void saveUserInfo(Context context, JSONObject jsonObject) {
        // A null object clears both copies, writing "" rather than removing the key; getUserInfo
        // then fails to parse "" and returns null.
        if (jsonObject == null) {
            Global.getInstance().saveUserInfo(null);
            putStringData("tzsdk_prefs", context, TZ_USERINFO, "");
        } else {
            // Global is updated as well as preferences, so the next getUserInfo call returns this
            // object from memory without parsing.
            Global.getInstance().saveUserInfo(jsonObject);
            putStringData("tzsdk_prefs", context, TZ_USERINFO, jsonObject.toString());
        }
    }

    /**
     * 获取用户信息字段
     *
     * @param context
     * @return 用户信息字段
     */
    public static JSONObject getUserInfo(Context context) {

        // The in-memory copy in Global takes precedence, and preferences are read only when Global
        // holds no user info.
        if (Global.getInstance().getUserInfo() != null) {
            return Global.getInstance().getUserInfo();
        } else {
            String userInfo = getStringData("tzsdk_prefs", context, TZ_USERINFO, "");
            try {
                // Parsing "" (the default and the cleared value) or malformed text throws and
                // yields null; a parsed object is not stored back into Global, so each call parses
                // again until saveUserInfo runs.
                return new JSONObject(userInfo);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static String getTzGameAccountId(Context context) {
        return getStringData("tzsdk_prefs", context, TZ_GAME_ACCOUNT_ID, "");
    }

    public static void setTzGameAccountId(Context context, String accountId) {
        putStringData("tzsdk_prefs", context, TZ_GAME_ACCOUNT_ID, accountId);
    }
}
