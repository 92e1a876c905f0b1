package com.galtenor.lbsdk.log;

import android.util.Log;

/* 乐变 SDK 的日志 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg, Throwable t, Object[] args) {
        Log.e(tag, msg == null ? "" : String.format(msg, args), t);
    }

    public static void logThrowable(String tag, Throwable t) {
        Log.e(tag, "", t);
    }

    public static void logFormat(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }
}
