package com.ralvenor.common.juhesdk.module.login.model;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZApiUrl;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.juhesdk.base.http.BaseModel;

import java.util.HashMap;

/**
 * 防沉迷轮询：服务器按用户状态给出提醒
 */
public class AddictionModel extends BaseModel {

    public AddictionModel(HashMap<String, String> params, TzCallback<ResponseData> callback) {
        super(TZApiUrl.SDK_ADDICTION, params, callback);
    }
}
