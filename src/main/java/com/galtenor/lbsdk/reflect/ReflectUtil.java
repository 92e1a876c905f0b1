package com.galtenor.lbsdk.reflect;

import com.galtenor.lbsdk.log.Logger;

import java.lang.reflect.Field;

public class ReflectUtil {

    private static final String TAG = "ReflectUtil";

    /**
     * 加载目标类，并把 holder 中标了 @MemberRef / @FieldName 的静态句柄字段绑定到它的方法 / 字段；
     * 找不到的成员只跳过那一个。类不存在时返回 null
     */
    public static Class bindClass(Class<?> holder, String className) {
        Class<?> target;
        try {
            target = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Logger.logThrowable(TAG, e);
            return null;
        }
        for (Field f : holder.getDeclaredFields()) {
            MemberRef ref = f.getAnnotation(MemberRef.class);
            FieldName name = f.getAnnotation(FieldName.class);
            if (ref == null && name == null) {
                continue;
            }
            try {
                f.setAccessible(true);
                if (ref != null) {
                    f.set(null, new MethodHandle<>(target.getDeclaredMethod(ref.name(), ref.params())));
                } else {
                    f.set(null, new FieldHandle<>(target.getDeclaredField(name.name())));
                }
            } catch (Exception e) {
                Logger.logThrowable(TAG, e);
            }
        }
        return target;
    }
}
