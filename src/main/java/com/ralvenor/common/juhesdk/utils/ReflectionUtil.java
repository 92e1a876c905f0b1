/*
 * Calls methods by reflection, deriving parameter types from the arguments' runtime classes with
 * wrapper types mapped to primitives. Any failure is swallowed and yields null.
 */
package com.ralvenor.common.juhesdk.utils;

import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectionUtil {

    /**
     * A null args array returns null, which getDeclaredMethod treats as no parameters; every
     * element must be non-null because getClass is called on it.
     */
    private static Class<?>[] getTypeClass(Object[] args) {
        if (args == null) {
            return null;
        }

        int argNum = args.length;
        Class[] typeClasses = new Class[argNum];
        if (argNum > 0) {
            for (int i = 0; i < argNum; i++) {
                Object arg = args[i];
                // For args {1, "a"} this gives {int.class, String.class}, so a method declared
                // with an Integer parameter is not found.
                typeClasses[i] = rawType(arg.getClass());
            }
        }
        return typeClasses;
    }

    public static Class<?> rawType(Class<?> type) {
        // Boolean is reassigned rather than returned, then reaches the final else, which returns
        // boolean.class.
        if (type.equals(Boolean.class)) {
            type = boolean.class;
        }
        if (type.equals(Integer.class)) {
            return int.class;
        } else if (type.equals(Float.class)) {
            return float.class;
        } else if (type.equals(Double.class)) {
            return double.class;
        } else if (type.equals(Short.class)) {
            return short.class;
        } else if (type.equals(Long.class)) {
            return long.class;
        } else if (type.equals(Byte.class)) {
            return byte.class;
        } else if (type.equals(Character.class)) {
            return char.class;
        } else {
            return type;
        }
    }

    // 反射调用指定类的方法，失败时返回 null；静态方法时 obj 可以为 null
    public static Object invoke(Object obj, Class<?> clazz, String method, Class<?>[] parameterTypes, Object[] args) {
        Object result = null;
        try {
            // Only methods declared directly on clazz are found, not inherited ones.
            Method m = clazz.getDeclaredMethod(method, parameterTypes);
            m.setAccessible(true);
            // Null is returned alike for failures and for void or null-returning methods.
            result = m.invoke(obj, args);
        } catch (Throwable throwable) {
        }

        return result;
    }

    public static Object invoke(Object obj, String method, Object[] args) {
        // obj must be non-null, since its runtime class is the lookup class.
        return invoke(obj, obj.getClass(), method, getTypeClass(args), args);
    }

}
