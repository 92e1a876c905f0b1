package com.ralvenor.common.juhesdk.module.init.model;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZApiUrl;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.juhesdk.base.http.BaseModel;

import java.util.HashMap;

/**
 * 聚合初始化：拉取 channel_info、switch_config、app_info 等配置
 */
public class InitModel extends BaseModel {

    public InitModel(HashMap<String, String> params, TzCallback<ResponseData> callback) {
        super(TZApiUrl.SDK_INIT, params, callback);
    }
}
