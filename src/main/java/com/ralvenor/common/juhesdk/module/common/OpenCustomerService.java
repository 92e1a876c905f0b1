/*
 * Turns a JSON event into a server request for a customer-service page, then opens the page that
 * the server returns. gotoWebView reads sdk_params and ext from the event and sends them, with the
 * stored user id and token, through WjxModel. The callback reacts to the result: on success it
 * reads act_param.H5Url, adds common query parameters, and picks an in-app activity or the system
 * browser from the response's method and portrait fields. On failure it shows the returned message
 * as a toast. The class has no fields, so nothing is kept between calls.
 */
package com.ralvenor.common.juhesdk.module.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvenor.common.juhesdk.GlobalParamCache;
import com.ralvenor.common.juhesdk.activity.ProtocolActivity;
import com.ralvenor.common.juhesdk.activity.WebViewActivity;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.juhesdk.module.common.model.WjxModel;
import com.ralvenor.common.juhesdk.utils.ToastUtils;
import com.ralvenor.common.utils.LayoutUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenCustomerService {
    /**
     * Each call returns a fresh object, which costs nothing because the class has no state.
     */
    public static OpenCustomerService getInstance() {
        return new OpenCustomerService();
    }

    /**
     * jsonParams must be valid JSON, or the parser's JSONException goes to the caller before any
     * request is made; JSON errors in the response are only printed inside the callback.
     */
    public void gotoWebView(final Context context, String jsonParams) throws JSONException {
        JSONObject eventJson = new JSONObject(jsonParams);
        String params = eventJson.optString("sdk_params", "");
        String ext = eventJson.optString("ext", "");
        // A missing or empty sdk_params ends the call quietly, with no request and no toast.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", Global.getInstance().getUserID());
        map.put("user_token", Global.getInstance().getToken());
        map.put("param", params);
        // ext is sent only when it is non-empty, so the server sees no ext key at all rather than
        // an empty one.
        if (!TextUtils.isEmpty(ext)) {
            map.put("ext", ext);
        }
        // context is captured here so that the toast and the activity start can use it once the
        // request reports back.
        WjxModel wjxModel = new WjxModel(map, new TzCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.getData());
                    JSONObject appObj = jsonObject.optJSONObject("act_param");
                    // A missing act_param object or an empty H5Url leaves the user with no page
                    // and no message.
                    if (appObj != null) {
                        String h5Url = appObj.optString("H5Url");
                        if (!TextUtils.isEmpty(h5Url)) {
                            Uri uri = Uri.parse(h5Url);

                            Uri.Builder uriBuilder = uri.buildUpon();
                            //Append the common query parameters.
                            uriBuilder.appendQueryParameter("platform", "android");
                            uriBuilder.appendQueryParameter("user_token", Global.getInstance().getToken());
                            uriBuilder.appendQueryParameter("user_id", Global.getInstance().getUserID());
                            uriBuilder.appendQueryParameter("channel_id", GlobalParamCache.getInstance().getChannelId(context));
                            uriBuilder.appendQueryParameter("app_id", GlobalParamCache.getInstance().getAppId(context));
                            String newUrl = uriBuilder.toString();
                            // method and portrait come from the top-level response object, not
                            // from act_param; a missing method gives "" and so falls through to
                            // the browser branch.
                            String method = jsonObject.optString("method", "");
                            //Screen orientation, 1 is portrait (the default).
                            int portrait = jsonObject.optInt("portrait", 1);

                            //open H5 inside the app.
                            if (method.equals("webview")) {
                                Intent intent;
                                // Any portrait value other than 1, such as 0, goes to
                                // ProtocolActivity, which gets its title from a string resource
                                // and has hidetitle set to true.
                                if (portrait == 1) {
                                    intent = new Intent(context, WebViewActivity.class);
                                    intent.putExtra("m_url", newUrl);
                                } else {
                                    intent = new Intent(context, ProtocolActivity.class);
                                    intent.putExtra("url", newUrl);
                                    intent.putExtra("title", LayoutUtil.getStringByName("tzjh_customer_service_title", context));
                                    intent.putExtra("hidetitle", true);
                                }
                                context.startActivity(intent);
                            } else {
                                //open H5 in the browser.
                                Intent intent = new Intent();
                                // Any method other than "webview" hands newUrl, with the token and
                                // user id in its query, to whichever app handles ACTION_VIEW.
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(newUrl);
                                intent.setData(content_url);
                                context.startActivity(intent);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Only the server's message is shown; code is not used.
                ToastUtils.showToast(context, msg, true);
            }
        });
        wjxModel.executeTask();
    }
}
