package com.galtenor.lbsdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 乐变热更新 SDK 的入口替身（stand-in）：热更新引擎本身不在本构建内。
 * 只保留宿主调用的方法：记下隐私协议已同意，并返回宿主真实的包信息。
 */
public class LebianSdk {

    private static volatile boolean privacyChecked;

    public static void setPrivacyChecked(Application application) {
        privacyChecked = true;
    }

    public static boolean isPrivacyChecked() {
        return privacyChecked;
    }

    public static PackageInfo getHostPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
