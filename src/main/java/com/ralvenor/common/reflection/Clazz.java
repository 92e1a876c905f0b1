/*
 * Tells at runtime whether an optional class can be loaded, so callers can branch on which
 * libraries are bundled; Name lists the class names that are probed.
 */
package com.ralvenor.common.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 类名反射
 */
public class Clazz {
    @Retention(RetentionPolicy.SOURCE)
    public @interface Name {
        String CLASS_LE_BIAN = "com.galtenor.lbsdk.LebianSdk";//乐变依赖类路径
        String CLASS_MAIN_ACTIVITY_KE_SHAN = "com.ralvenor.platform.MainActivity";//可闪依赖类路径
    }

    public static boolean isDependency(String className) {
        try {
            //initialize 参数设置是否执行类的静态初始化语句
            Class.forName(className, false, Clazz.class.getClassLoader());
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
