package com.ralvenor.channel.ralvenor.module;

import android.content.Context;

import com.ralvenor.common.utils.SharePrefController;

/**
 * 渠道登录的本地设置（tzsdk_prefs）
 */
public class GameSDKDataConfig extends SharePrefController {

    public static String IS_AUTO_LOGIN = "IS_AUTO_LOGIN";

    public static void setIsAutoLogin(Context context, boolean autoLogin) {
        putBooleanData("tzsdk_prefs", context, IS_AUTO_LOGIN, autoLogin);
    }
}
