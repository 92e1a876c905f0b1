package com.ralvenor.common.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志工具，isShowLog 为日志打印开关；noDebug 不受开关控制
 */
public class LogUtils {

    private static final String TAG = "TZSDK";

    public static boolean isShowLog = true;

    public static void d(String msg) {
        if (isShowLog) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (isShowLog) Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (isShowLog) Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (isShowLog) Log.e(TAG, String.valueOf(msg));
    }

    public static void noDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * 格式化打印 json
     */
    public static void printJson(String json, String tag) {
        if (!isShowLog) return;
        String message;
        try {
            String text = json == null ? "" : json.trim();
            if (text.startsWith("{")) {
                message = new JSONObject(text).toString(4);
            } else if (text.startsWith("[")) {
                message = new JSONArray(text).toString(4);
            } else {
                message = text;
            }
        } catch (Exception e) {
            message = json;
        }
        Log.d(TAG, tag + "\n" + message);
    }
}
