package com.galtenor.lbsdk.starter;

import android.content.Context;

/* 调用方交给 ServiceStarter 的策略：返回 true 时不用前台服务方式启动 */
public interface StartPolicy {

    boolean skipForegroundStart(Context context);
}
