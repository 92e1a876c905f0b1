package com.ralvenor.common.channel.module.init;

import android.app.Activity;

import com.ralvenor.common.callback.TzCallback;

import java.util.HashMap;

/**
 * 测试渠道初始化：测试渠道没有自己的后台，账号和支付都走天宗的接口（聚合初始化已拉取配置），这里直接成功
 */
public class InitManager {

    private static class LazyHolder {
        private static final InitManager INSTANCE = new InitManager();
    }

    public static InitManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private InitManager() {
    }

    public void init(Activity activity, HashMap<String, Object> params, TzCallback<String> callback) {
        callback.onSuccess("tianzongtest init success");
    }
}
