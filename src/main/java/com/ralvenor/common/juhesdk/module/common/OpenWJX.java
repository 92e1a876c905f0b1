/*
 * Opens a questionnaire page that the server returns for a JSON event. gotoWebView sends
 * sdk_params, with the stored user id and token, through WjxModel. The success callback reads
 * act_param.H5Url and opens it unchanged, either in an in-app activity or in the system browser,
 * depending on the response's method and portrait fields; the failure callback toasts the message.
 * Unlike the customer-service flow, no ext is sent and no query parameters are added to the URL.
 */
package com.ralvenor.common.juhesdk.module.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvenor.common.juhesdk.activity.ProtocolActivity;
import com.ralvenor.common.juhesdk.activity.WebViewActivity;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.juhesdk.module.common.model.WjxModel;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.juhesdk.utils.ToastUtils;
import com.ralvenor.common.utils.LayoutUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenWJX {
    /**
     * Each call returns a fresh object; with no fields, there is nothing to share.
     */
    public static OpenWJX getInstance() {
        return new OpenWJX();
    }

    /**
     * Invalid jsonParams throws to the caller before any request; JSON errors in the response are
     * logged through LogUtils, and nothing opens.
     */
    public void gotoWebView(final Context context, String jsonParams) throws JSONException {
        JSONObject eventJson = new JSONObject(jsonParams);
        String params = eventJson.optString("sdk_params", "");
        // An absent or empty sdk_params returns before any request is built.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", Global.getInstance().getUserID());
        map.put("user_token", Global.getInstance().getToken());
        map.put("param", params);
        WjxModel wjxModel = new WjxModel(map, new TzCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.getData());
                    JSONObject appObj = jsonObject.optJSONObject("act_param");
                    // A missing act_param or an empty H5Url ends the callback without any page or
                    // message.
                    if (appObj != null) {
                        String h5Url = appObj.optString("H5Url");
                        if (!TextUtils.isEmpty(h5Url)) {
                            //Questionnaire name, falling back to the default string resource.
                            String wjxName = appObj.optString("wjx_name", LayoutUtil.getStringByName("tzjh_wjx_default_name", context));
                            // The fallback resource string is looked up even when wjx_name is
                            // present, because optString's default is evaluated first; wjxName is
                            // used only by the ProtocolActivity branch.
                            String method = jsonObject.optString("method", "");
                            //Screen orientation, 1 is portrait (the default).
                            int portrait = jsonObject.optInt("portrait", 1);
                            if (method.equals("webview")) {
                                Intent intent;
                                // portrait 1, the default, opens WebViewActivity with a title bar;
                                // any other value opens ProtocolActivity titled with wjxName.
                                if (portrait == 1) {
                                    intent = new Intent(context, WebViewActivity.class);
                                    intent.putExtra("m_url", h5Url);
                                    intent.putExtra("show_title_bar", true);
                                } else {
                                    intent = new Intent(context, ProtocolActivity.class);
                                    intent.putExtra("url", h5Url);
                                    intent.putExtra("title", wjxName);
                                }
                                context.startActivity(intent);
                            } else {
                                //open H5 in the browser.
                                Intent intent = new Intent();
                                // A method that is missing or is not "webview" opens H5Url with
                                // ACTION_VIEW in whichever app handles it.
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(h5Url);
                                intent.setData(content_url);
                                context.startActivity(intent);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(e.getMessage());
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // The server's message is toasted, and code is ignored.
                ToastUtils.showToast(context, msg, true);
            }
        });
        wjxModel.executeTask();
    }
}
