package com.ralvenor.platform;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 游戏 Application：把应用级回调交给 TZGamePlatform
 */
public class TZGameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        TZGamePlatform.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TZGamePlatform.getInstance().applicationOnCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TZGamePlatform.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        TZGamePlatform.getInstance().onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        TZGamePlatform.getInstance().onTrimMemory(this, level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        TZGamePlatform.getInstance().onTerminate(this);
    }
}
