package com.ralvenor.common.juhesdk.module.login.presenter;

import com.ralvenor.channel.ralvenor.base.view.IView;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZApiUrl;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.juhesdk.base.http.BaseModel;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 实名认证：校验身份证号格式后提交姓名和身份证号
 */
public class RealNameAuthPresenter {

    // 18 位身份证号：17 位数字加一位数字或 X
    private static final Pattern ID_NUM = Pattern.compile("\\d{17}[\\dXx]");

    private IView view;

    public void attachView(IView view) {
        this.view = view;
    }

    public void realNameAuth(String realName, String idNum) {
        if (!ID_NUM.matcher(idNum).matches()) {
            view.onPresentError(0, "身份证号码格式不正确");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Global.getInstance().getUserID());
        params.put("token", Global.getInstance().getToken());
        params.put("real_name", realName);
        params.put("id_num", idNum);
        new BaseModel(TZApiUrl.SDK_REAL_AUTH, params, new TzCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                view.onPresentSuccess(0, data);
            }

            @Override
            public void onFail(int code, String message) {
                view.onPresentError(code, message);
            }
        }).executeTask();
    }
}
