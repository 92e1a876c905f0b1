package com.ralvenor.common.juhesdk.module.login.model;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZApiUrl;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.juhesdk.base.http.BaseModel;

import java.util.HashMap;

/**
 * 聚合登录：渠道的 uid、token 换天宗的 user_id、token
 */
public class JuheLoginModel extends BaseModel {

    public JuheLoginModel(HashMap<String, String> params, TzCallback<ResponseData> callback) {
        super(TZApiUrl.SDK_LOGIN, params, callback, true);
    }
}
