package com.ralvenor.common.base.model;

import android.content.Context;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZApiUrl;
import com.ralvenor.common.base.http.api.TZHttpManager;
import com.ralvenor.common.base.http.client.TZHttpClient;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.utils.SDKUtils;
import com.ralvenor.platform.TZGamePlatform;

import java.util.HashMap;

/**
 * 隐私指引配置：请求 {app_id, channel_id}，返回 data.config
 * 回调在网络线程，调用方自行切回主线程
 */
public class UserGuideConfigModel {

    private final HashMap<String, String> params;
    private final TzCallback<ResponseData> callback;

    public UserGuideConfigModel(HashMap<String, String> params, TzCallback<ResponseData> callback) {
        this.params = params;
        this.callback = callback;
    }

    public void executeTask() {
        // 闪屏时游戏尚未初始化SDK，使用 Application 创建时记下的 Context
        Context context = TZGamePlatform.getInstance().getAppContext();
        TZHttpManager.getInstance().postRequest(context, SDKUtils.getSDKURL(context) + TZApiUrl.SDK_CONFIG2, params, new TZHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                if (data.getStatus() == 200) {
                    callback.onSuccess(data);
                } else {
                    callback.onFail(data.getStatus(), data.getMsg());
                }
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }
        });
    }
}
