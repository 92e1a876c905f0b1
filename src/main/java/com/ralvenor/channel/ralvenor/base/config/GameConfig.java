/*
 * Looks up the game's app id, channel id, online flag and overseas flag from the platform's
 * application context and caches them in one lazily created instance. Each getter retries its
 * lookup while the cached value is empty, so a call made before a context exists returns a default
 * and a later call can still fill the value in.
 */
package com.ralvenor.channel.ralvenor.base.config;

import android.content.Context;
import android.text.TextUtils;

import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.platform.TZGamePlatform;

public class GameConfig {

    private String appid = "";
    private String channelid = "";
    private String onLine = null;
    private String overseas = null;

    public static GameConfig getInstance() {
        return GameConfig.LazyHolder.INSTANCE;
    }

    private GameConfig() {
    }

    /**
     * Creation waits until getInstance first touches this holder, and JVM class initialization
     * runs it once.
     */
    private static class LazyHolder {
        private static final GameConfig INSTANCE = new GameConfig();
    }

    private static Context getAppContext() {
        return TZGamePlatform.getInstance().getAppContext();
    }

    public String getAppId() {
        if (TextUtils.isEmpty(appid)) {
            Context context = getAppContext();
            if (context != null) {
                appid = AppUtils.getMetaInfo(context, "TZ_APP_ID");
            }
        }
        // The metadata lookup may leave null, so callers get an empty string instead.
        return appid != null ? appid : "";
    }

    public String getChannelId() {
        if (TextUtils.isEmpty(channelid)) {
            Context context = getAppContext();
            if (context != null) {
                channelid = com.ralvenor.common.base.config.SDKDataConfig.getTzChannelid(context);
            }
        }
        return channelid != null ? channelid : "";
    }

    public boolean isOnline() {
        if (TextUtils.isEmpty(onLine)) {
            Context context = getAppContext();
            if (context != null) {
                onLine = com.ralvenor.common.base.config.SDKDataConfig.getTzOnline(context);
            }
        }
        // Only the exact string "1" means online; an unresolved value gives false.
        return !TextUtils.isEmpty(onLine) && onLine.equals("1");
    }

    public boolean isOverseas() {
        if (TextUtils.isEmpty(overseas)) {
            Context context = getAppContext();
            if (context != null) {
                overseas = com.ralvenor.common.base.config.SDKDataConfig.getTzIsOverseas(context);
            }
        }
        // Calling equals on the literal keeps a null value from failing, and gives false.
        return "1".equals(overseas);
    }

}
