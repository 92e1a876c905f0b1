package com.galtenor.lbsdk.activitythread;

import android.os.Handler;
import android.os.Looper;

import com.galtenor.lbsdk.reflect.FieldName;
import com.galtenor.lbsdk.reflect.FieldHandle;
import com.galtenor.lbsdk.reflect.MemberRef;
import com.galtenor.lbsdk.reflect.MethodHandle;
import com.galtenor.lbsdk.reflect.ReflectUtil;

import java.util.List;

public class ActivityThreadHelper {
    @MemberRef(name = "currentActivityThread", params = {})
    private static MethodHandle<Object> currentActivityThread;
    public static Class activityThreadClass = ReflectUtil.bindClass(ActivityThreadHelper.class, "android.app.ActivityThread");
    @FieldName(name = "mBoundApplication")
    public static FieldHandle<Object> boundApplication;
    private static Object cachedActivityThread = null;

    public static synchronized Object getActivityThread() {
        if (cachedActivityThread == null) {
            // 直接尝试获取
            cachedActivityThread = currentActivityThread.invoke(null);
            if (cachedActivityThread == null) {
                // 主线程上获取
                cachedActivityThread = fetchActivityThreadOnMain();
            }
        }
        return cachedActivityThread;
    }

    private static Object fetchActivityThreadOnMain() {
        Handler handler = new Handler(Looper.getMainLooper());
        Object obj = new Object();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    cachedActivityThread = currentActivityThread.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    synchronized (obj) {
                        obj.notify();
                    }
                }
            }
        });
        if (cachedActivityThread == null) {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                synchronized (obj) {
                    try {
                        obj.wait(300);
                    } catch (InterruptedException ignore) {
                    }
                }
            }
        }
        return cachedActivityThread;
    }

    public static class AppBindDataHelper {
        public static Class appBindDataClass = ReflectUtil.bindClass(AppBindDataHelper.class, "android.app.ActivityThread$AppBindData");
        @FieldName(name = "providers")
        public static FieldHandle<List> appProviders;
    }
}
