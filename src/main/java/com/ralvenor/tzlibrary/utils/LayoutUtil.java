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

    public static int getIdByName(String className, String name,String packageName,  Context context) {

        int id = 0;

        try {

            id = context.getResources().getIdentifier(className, name, packageName);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return id;
    }

    public static int getIdByName(String className, String name,   Context context) {

        int id = 0;

        try {

            id = context.getResources().getIdentifier(className, name, context.getPackageName());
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

        View inflate = activity.getLayoutInflater().inflate(id, null);

        return inflate;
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

        View inflate = activity.getLayoutInflater().inflate(getIdByName(name, "layout", activity), null);

        return inflate;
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

        View inflate = ((Activity) context).getLayoutInflater().inflate(id, null);

        return inflate;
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

        View inflate = ((Activity) context).getLayoutInflater().inflate(getIdByName(name, "layout", context), null);

        return inflate;
    }

    /**
     * 获取当前横竖屏状态
     *
     * @param context 上下文
     * @return true 竖屏/false 横屏
     */
    public static boolean isScreenOriatationPortrait(Context context) {

        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

}
