package com.ralvenor.common.juhesdk.module.login.model;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZApiUrl;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.juhesdk.base.http.BaseModel;

import java.util.HashMap;

/**
 * 用户详情：昵称、实名状态、游戏账号列表
 */
public class GetUserInfoModel extends BaseModel {

    public GetUserInfoModel(HashMap<String, String> params, TzCallback<ResponseData> callback) {
        super(TZApiUrl.SDK_USER_INFO, params, callback);
    }
}
