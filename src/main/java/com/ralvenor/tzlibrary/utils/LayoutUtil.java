package com.ralvenor.tzlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/**
 * 资源查找工具类
 * <p>
 * 通过资源名称动态获取资源 ID
 * </p>
 */
public class LayoutUtil {

    /**
     * Returns 0 when no resource matches or the lookup throws.
     */
    public static int getIdByName(String name, String type,String packageName,  Context context) {

        int id = 0;

        try {

            id = context.getResources().getIdentifier(name, type, packageName);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return id;
    }

    /**
     * Looks the name up in the context's own package.
     */
    public static int getIdByName(String name, String type,   Context context) {

        int id = 0;

        try {

            id = context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {

            e.printStackTrace();
        }

        return id;
    }

    /**
     * 根据资源名称获取字符串
     *
     * @param name    资源名称
     * @param context 上下文
     * @return 对应的字符串
     */
    public static String getStringByName(String name, Context context) {

        // An unknown name yields id 0, and getString then throws Resources.NotFoundException.
        return context.getString(getIdByName(name, "string",context));
    }

    /**
     * 填充布局文件
     *
     * @param activity 当前 Activity
     * @param id       布局资源 id
     * @return 填充后的 View
     * @desc 根据布局资源 id 填充布局文件
     */
    public static View inflate(Activity activity, int id) {

        // With a null root, the layout params on the layout's root element are not applied.
        return activity.getLayoutInflater().inflate(id, null);
    }

    /**
     * 填充布局文件
     *
     * @param activity 当前 Activity
     * @param name     布局资源名称
     * @return 填充后的 View
     * @desc 根据布局资源名称填充布局文件
     */
    public static View inflate(Activity activity, String name) {

        // An unknown name yields id 0, and inflate then throws.
        return activity.getLayoutInflater().inflate(getIdByName(name, "layout", activity), null);
    }

    /**
     * 填充布局文件
     *
     * @param context 上下文，须为 Activity
     * @param id      布局资源 id
     * @return 填充后的 View
     * @desc 根据布局资源 id 填充布局文件
     */
    public static View inflate(Context context, int id) {

        // Throws ClassCastException if the context is not an Activity.
        return ((Activity) context).getLayoutInflater().inflate(id, null);
    }

    /**
     * 填充布局文件
     *
     * @param context 上下文，须为 Activity
     * @param name    布局资源名称
     * @return 填充后的 View
     * @desc 根据布局资源名称填充布局文件
     */
    public static View inflate(Context context, String name) {

        return ((Activity) context).getLayoutInflater().inflate(getIdByName(name, "layout", context), null);
    }

    /**
     * 获取当前横竖屏状态
     *
     * @param context 上下文
     * @return true 竖屏/false 横屏
     */
    public static boolean isScreenOrientationPortrait(Context context) {

        // Returns false for undefined orientation as well as landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

}
