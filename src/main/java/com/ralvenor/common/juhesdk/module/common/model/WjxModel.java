package com.ralvenor.common.juhesdk.module.common.model;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZApiUrl;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.juhesdk.base.http.BaseModel;

import java.util.HashMap;

/**
 * 问卷、客服等活动链接
 */
public class WjxModel extends BaseModel {

    public WjxModel(HashMap<String, String> params, TzCallback<ResponseData> callback) {
        super(TZApiUrl.SDK_ACT_LINK, params, callback);
    }
}
