package com.galtenor.lbsdk.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import java.util.List;

/* 没有 LifeCycleContentProvider 时由系统任务栈判断栈顶与前台；以及各类型服务器的根地址（NetworkClient 反射调用） */
public class BaseUtil {

    private static BaseUtil instance;

    private final Context context;
    private Bundle domains;

    private BaseUtil(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static synchronized BaseUtil getInstance(Context ctx) {
        if (instance == null) {
            instance = new BaseUtil(ctx);
        }
        return instance;
    }

    /* 重新读取清单 meta-data 里配置的根地址 */
    public void checkDomain() {
        domains = ConfigUtil.getMetaData(context);
    }

    /* 某类型（默认 "r"）的根地址：meta-data LB_URL_ROOT_<类型>，未配置时为空串 */
    public String getUrlRoot(String type) {
        return domains == null ? "" : domains.getString("LB_URL_ROOT_" + type, "");
    }

    private static ComponentName getTopActivity(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
    }

    public static String getTopActivityName(Context ctx) {
        ComponentName top = getTopActivity(ctx);
        return top == null ? null : top.getClassName();
    }

    public static boolean isAppForeground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.pid == Process.myPid()) {
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isAppOnTop(Context ctx) {
        ComponentName top = getTopActivity(ctx);
        return top != null && ctx.getPackageName().equals(top.getPackageName());
    }
}
