package com.galtenor.lbsdk.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/* 乐变配置：宿主清单 <application> 下的 meta-data */
public class ConfigUtil {

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        Bundle meta = getMetaData(ctx);
        return meta == null ? def : meta.getBoolean(key, def);
    }

    public static Bundle getMetaData(Context ctx) {
        try {
            return ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
