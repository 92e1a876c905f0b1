package com.galtenor.lbsdk.log;

/* 与 Logger.log 相同，供 life 包使用 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
