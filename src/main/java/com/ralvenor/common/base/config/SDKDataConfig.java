/*
 * Gives the SDK one place to read build-time configuration and persisted device values. Static
 * string resources are resolved by name through LayoutUtil, so each packaged app supplies its own
 * values. Channel identifiers come from packaging readers (HumeSDK, VasDolly's ChannelReaderUtil),
 * chosen by the ad platform name in the manifest metadata. Persisted values (UUID, OAIDs, token,
 * privacy consent, load mode) live in the single preferences file "tzsdk_prefs" through the
 * helpers inherited from SharePrefController. Getters return "", false or 0 when nothing has been
 * saved yet.
 */
package com.ralvenor.common.base.config;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.tencent.vasdolly.helper.ChannelReaderUtil;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.utils.MetadataHelper;
import com.ralvenor.common.utils.SharePrefController;

/**
 * sharepreferences字段管理
 */
public class SDKDataConfig extends SharePrefController {
    /**
     * sharepreferences名称
     */
    private static final String PREFS_NAME = "tzsdk_prefs";

    /**
     * sharepreferences UUID字段
     */
    public static String TZ_UUID = "TZ_UUID";
    /**
     * These keys share the same preferences file as TZ_UUID; each setter/getter pair below must
     * use the same key for a saved value to be found again.
     */
    public static String TZ_OAID = "TZ_OAID";
    public static String TZ_OAID_TWO = "TZ_OAID_TWO";

    public static String TZ_GAME_LOAD_MODE = "TZ_GAME_LOAD_MODE";
    /**
     * 易盾token
     */
    public static String TZ_YD_TOKEN = "TZ_YD_TOKEN";

    /**
     * Stored data is keyed by this string value, not by the field name, so editing the string
     * orphans any consent flag already saved.
     */
    public static String IS_AGREE_GUIDE = "IS_AGRREE_GUIDE";

    /**
     * 获取项目APPID 的值
     *
     * @param context
     * @return
     */
    public static String getTzAppid(Context context) {
        // The resource is found by its name, "tz_app_id", at runtime rather than through R, so the
        // host app must define a string with exactly that name.
        return context.getResources().getString(LayoutUtil.getIdByName("tz_app_id", "string",
                context));
    }

    /**
     * 是否上线
     *
     * @param context
     * @return
     */
    public static String getTzOnLine(Context context) {
        // Reads the same resource, "tz_app_online", as getTzOnline, so the two methods always
        // return the same value.
        return context.getResources().getString(LayoutUtil.getIdByName("tz_app_online",
                "string", context));
    }

    /**
     * 是否海外
     * @param context
     * @return
     */
    public static String getTzIsOverseas(Context context) {
        return context.getResources().getString(LayoutUtil.getIdByName("tz_is_overseas",
                "string", context));
    }

    /**
     * 获取渠道id
     *
     * @param context
     */
    public static String getTzChannelid(Context context) {
        // The packaged channel is chosen by ad platform: "toutiao" uses HumeSDK, and
        // "guangdiantong" uses ChannelReaderUtil. Any other platform goes straight to the resource
        // fallback below.
        String platform = MetadataHelper.getAdChannelName(context);

        String channelid = "";
        if (platform.equals("toutiao")) {
            //头条分包
            String channel = HumeSDK.getChannel(context);
            LogUtils.d("头条分包id:" + channel);
            // Hume's placeholder value "bytedance_hume" is treated like an empty channel. For
            // example, a toutiao build reporting "bytedance_hume" ends up with the tz_channel_id
            // resource value.
            if (!TextUtils.isEmpty(channel) && !"bytedance_hume".equals(channel)) {
                channelid = channel;
            }
        } else if (platform.equals("guangdiantong")) {
            //腾讯分包
            channelid = ChannelReaderUtil.getChannel(context);
            LogUtils.d("广点通分包id:" + channelid);
        }

        // Covers unknown platforms and empty reader results alike, so the method only returns
        // empty if the resource itself is empty.
        if (TextUtils.isEmpty(channelid)) {
            channelid = context.getResources().getString(LayoutUtil.getIdByName("tz_channel_id",
                    "string", context));
        }

        return channelid;
    }

    /**
     * 获取项目是否上线的值
     *
     * @param context
     * @return
     */
    public static String getTzOnline(Context context) {
        return context.getResources().getString(LayoutUtil.getIdByName("tz_app_online",
                "string", context));
    }

    /**
     * 保存UUID
     * @param context
     * @param value   UUID字符串
     */
    public static void setTzUUID(Context context, String value) {
        putStringData(PREFS_NAME, context, TZ_UUID, value);
    }

    /**
     * 获取UUID值
     *
     * @param context
     * @return ""为默认值
     */
    public static String getTzUUID(Context context) {
        // Returns "" until setTzUUID has stored a value.
        return getStringData(PREFS_NAME, context, TZ_UUID, "");
    }

    public static String getOaid(Context context) {
        return getStringData(PREFS_NAME, context, TZ_OAID, "");
    }

    public static void setOaid(Context context, String value) {
        putStringData(PREFS_NAME, context, TZ_OAID, value);
    }

    public static String getOaidTwo(Context context) {
        return getStringData(PREFS_NAME, context, TZ_OAID_TWO, "");
    }

    public static void setOaidTwo(Context context, String value) {
        putStringData(PREFS_NAME, context, TZ_OAID_TWO, value);
    }
    /**
     * 保存新易盾token
     * @param context
     * @param value   token字符串
     */
    public static void setYdToken(Context context, String value) {
        putStringData(PREFS_NAME, context, TZ_YD_TOKEN, value);
    }

    /**
     * 获取新易盾token的值
     *
     * @param context
     * @return ""为默认值
     */
    public static String getTzYdToken(Context context) {
        return getStringData(PREFS_NAME, context, TZ_YD_TOKEN, "");
    }


    /**
     * 是否已经同意了隐私协议
     *
     * @param context
     * @return
     */
    public static boolean getIsAgreeGuide(Context context){
        // Returns false until setIsAgreeGuide(true) has been saved, so a fresh install counts as
        // not having agreed.
        return getBooleanData(PREFS_NAME, context, IS_AGREE_GUIDE,false);
    }

    /**
     * 保存是否同意了隐私协议
     * @param context
     * @param value
     */
    public static void setIsAgreeGuide(Context context, boolean value) {
        putBooleanData(PREFS_NAME, context, IS_AGREE_GUIDE, value);
    }

    /**
     * 获取项目ProCode
     *
     * @param context
     * @return 广点通渠道返回""
     */
    public static String getProCode(Context context) {
        // For guangdiantong, the ChannelReaderUtil value is already used as the channel id by
        // getTzChannelid, so the pro code is empty. All other platforms send that same reader
        // value as the pro code instead.
        String platform = MetadataHelper.getAdChannelName(context);
        if (platform.equals("guangdiantong")) {
            return "";
        }
        return ChannelReaderUtil.getChannel(context);
    }

    public static void setGameLoadMode(Context context, int value) {
        putIntData(PREFS_NAME, context, TZ_GAME_LOAD_MODE, value);
    }

    public static int getGameLoadMode(Context context) {
        // Returns 0 when no mode has been stored.
        return getIntData(PREFS_NAME, context, TZ_GAME_LOAD_MODE, 0);
    }
}
