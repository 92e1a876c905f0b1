package com.galtenor.lbsdk.reflect;

import com.galtenor.lbsdk.log.Logger;

import java.lang.reflect.Method;

/* 绑定到目标类某个方法的句柄；静态方法时 receiver 传 null，调用失败返回 null */
public class MethodHandle<T> {

    private final Method method;

    MethodHandle(Method method) {
        method.setAccessible(true);
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public T invoke(Object receiver, Object... args) {
        try {
            return (T) method.invoke(receiver, args);
        } catch (Exception e) {
            Logger.logThrowable("MethodHandle", e);
            return null;
        }
    }
}
