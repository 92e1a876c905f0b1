package com.galtenor.lbsdk.invoke;

import android.content.Context;

import com.galtenor.lbsdk.log.Logger;

import java.lang.reflect.Method;

/* 按类名反射调用（类由 Context 的 ClassLoader 加载）；失败时记日志并返回 null */
public class ReflectInvoker {

    private static final String TAG = "ReflectInvoker";

    private Class<?> clazz;

    public ReflectInvoker(String className, Context ctx) {
        try {
            clazz = ctx.getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            Logger.logThrowable(TAG, e);
        }
    }

    public Object invokeStatic(String method, Class[] types, Object... args) {
        return invoke(null, method, types, args);
    }

    public Object invokeNoArgs(Object target, String method) {
        return invoke(target, method, new Class[0], new Object[0]);
    }

    public Object invoke(Object target, String method, Class[] types, Object[] args) {
        try {
            Method m = clazz.getDeclaredMethod(method, types);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (Exception e) {
            Logger.logThrowable(TAG, e);
            return null;
        }
    }
}
