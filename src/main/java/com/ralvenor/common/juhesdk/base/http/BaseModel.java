package com.ralvenor.common.juhesdk.base.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.juhesdk.GameSdk;
import com.ralvenor.common.juhesdk.base.http.api.TZHttpManager;
import com.ralvenor.common.juhesdk.base.http.client.TZHttpClient;
import com.ralvenor.common.juhesdk.utils.SDKUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合接口请求：带公共参数 POST 到 SDK 服务器，回调回到主线程。
 * status 为 200 时 onSuccess；否则 onFail，失败信息为服务器的 msg，
 * failAsJson 时为服务器的整个应答 {"status","msg","data"}（登录、下单的调用方按 JSON 解析）。
 */
public class BaseModel {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final String path;
    private final HashMap<String, String> params;
    private final TzCallback<ResponseData> callback;
    private final boolean failAsJson;

    public BaseModel(String path, HashMap<String, String> params, TzCallback<ResponseData> callback) {
        this(path, params, callback, false);
    }

    protected BaseModel(String path, HashMap<String, String> params, TzCallback<ResponseData> callback, boolean failAsJson) {
        this.path = path;
        this.params = params;
        this.callback = callback;
        this.failAsJson = failAsJson;
    }

    public void executeTask() {
        Context context = GameSdk.getInstance().getContext();
        TZHttpManager.getInstance().postRequest(context, SDKUtils.getSDKURL(context) + path, params, new TZHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                sMainHandler.post(() -> {
                    if (data.getStatus() == 200) {
                        callback.onSuccess(data);
                    } else {
                        callback.onFail(data.getStatus(), failText(data.getStatus(), data.getMsg(), data.getData()));
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                sMainHandler.post(() -> callback.onFail(code, failText(code, msg, "")));
            }
        });
    }

    private String failText(int status, String msg, String data) {
        if (!failAsJson) {
            return msg;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("msg", msg);
            json.put("data", data);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
