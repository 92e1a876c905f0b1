package com.ralvenor.common.juhesdk.module.pay.model;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZApiUrl;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.juhesdk.base.http.BaseModel;

import java.util.HashMap;

/**
 * 聚合下单：返回渠道支付所需的 pay_param
 */
public class JuhePayModel extends BaseModel {

    public JuhePayModel(HashMap<String, String> params, TzCallback<ResponseData> callback) {
        super(TZApiUrl.SDK_PAY, params, callback, true);
    }
}
