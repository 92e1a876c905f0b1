/*
 * Sends asynchronous HTTP GET and form-encoded POST requests through one shared OkHttp client and
 * reports each result to a caller-supplied callback. The client is built in the private
 * constructor, which runs once, when the nested holder class first creates the singleton returned
 * by getInstance. Each request is logged and enqueued. When the network call completes, the body
 * is read as a string: an empty body goes to onFail, and any other body is parsed by
 * BaseHttpUtils.responseData and passed to onSuccess. Callbacks run on OkHttp's dispatcher
 * threads, not on the caller's thread.
 */
package com.ralvenor.channel.ralvenor.base.http.client;

import android.content.Context;
import android.text.TextUtils;

import com.ralvenor.channel.ralvenor.base.config.GameConfig;
import com.ralvenor.channel.ralvenor.base.http.BaseHttpUtils;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.channel.ralvenor.utils.SDKUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TZHttpClient {
    /**
     * Static, but assigned in the constructor, so it is set once the holder creates the instance;
     * get and post are instance methods and so always find it set.
     */
    private static OkHttpClient client;

    private TZHttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static TZHttpClient getInstance() {
        // The JVM initialises LazyHolder on first access, which makes this creation lazy and run
        // exactly once, even across threads.
        return LazyHolder.INSTANCE;
    }

    public void get(final Context context, final String url, Map<String, String> params, final OpenCallBack callback) {
        // Parameters go into the query string, and every GET also carries the device uuid, app id
        // and channel id as headers.
        final String getUrl = url + "?" + BaseHttpUtils.getRequestParamsToString(params);
        LogUtils.w("[Get request]: > " + getUrl);

        Request request = new Request.Builder()
                .url(getUrl)
                .addHeader("uuid", DeviceUtils.getUUID(context))
                .addHeader("app_id", GameConfig.getInstance().getAppId())
                .addHeader("channel_id", GameConfig.getInstance().getChannelId())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.w("[Get response]: > " + e.getMessage());
                // A transport failure and an empty body both map to code 40000, and a null
                // callback is tolerated.
                if (callback != null) {
                    callback.onFail(40000, "Server request failed");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked, so a non-2xx reply with a non-empty body still
                // reaches onSuccess; string() consumes the body, so it is read only once.
                String str = response.body().string();
                LogUtils.w("[Get response]: > " + url + "\n   " + SDKUtils.encodingtoStr(str));
                if (TextUtils.isEmpty(str)) {
                    if (callback != null) {
                        callback.onFail(40000, "Server request failed");
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(BaseHttpUtils.responseData(str));
                    }
                }
            }
        });
    }

    public void post(final String url, Map<String, String> params, Map<String, String> header, final OpenCallBack callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // Params are iterated directly, so they must be non-null; a null value is sent as an empty
        // string rather than passed to FormBody.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue());
            } else {
                builder.add(entry.getKey(), "");
            }
        }

        LogUtils.w("[Post request]: > " + url + "?\n    " + BaseHttpUtils.getRequestParamsToString(params));
        FormBody formBody = builder.build();
        Request.Builder builderRequest = new Request.Builder().url(url).post(formBody);
        // Headers are optional here, and none of the uuid, app or channel headers that get adds
        // are added automatically.
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                builderRequest.addHeader(entry.getKey(), entry.getValue());
            }
        }

        client.newCall(builderRequest.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.w("[Post response]: > " + e.getMessage());
                // This path has no null check, so a null callback throws on OkHttp's thread.
                callback.onFail(40000, "Server request failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                LogUtils.w("[Post response]: > " + url + "\n   " + SDKUtils.encodingtoStr(str));
                // Logs the same decoded body a second time, formatted as JSON and tagged with the
                // url.
                LogUtils.printJson(SDKUtils.encodingtoStr(str),url);
                if (TextUtils.isEmpty(str)) {
                    callback.onFail(40000, "Server request failed");
                } else {
                    callback.onSuccess(BaseHttpUtils.responseData(str));
                }
            }
        });
    }

    private static class LazyHolder {
        private static final TZHttpClient INSTANCE = new TZHttpClient();
    }

    /**
     * The code passed to onFail is always 40000, whether the transport failed or the body was
     * empty.
     */
    public interface OpenCallBack {
        void onSuccess(ResponseData responseData);

        void onFail(int code, String msg);
    }
}
