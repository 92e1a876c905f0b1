package com.galtenor.lbsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class LBSdkHelper {

    /* 宿主的包信息，带 provider 列表（LifeCycleHelper 据此判断是否声明了 LifeCycleContentProvider） */
    public static PackageInfo getHostPackageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
