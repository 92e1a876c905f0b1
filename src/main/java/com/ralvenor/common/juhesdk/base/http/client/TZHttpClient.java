/*
 * Wraps one shared OkHttp client to send asynchronous GET and form-encoded POST requests and
 * report each outcome through OpenCallBack. Both methods enqueue the call and return at once; the
 * answer arrives later on an OkHttp worker thread, not the caller's thread. Transport errors and
 * empty bodies both become onFail(40000, ...), while any non-empty body goes through
 * BaseHttpUtils.responseData into onSuccess.
 */
package com.ralvenor.common.juhesdk.base.http.client;

import android.content.Context;
import android.text.TextUtils;

import com.ralvenor.common.juhesdk.GlobalParamCache;
import com.ralvenor.common.juhesdk.base.http.BaseHttpUtils;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.juhesdk.utils.SDKUtils;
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
     * Static, but assigned only in the private constructor, which runs once when LazyHolder
     * creates INSTANCE, so it is set before get or post can run.
     */
    private static OkHttpClient client;

    private TZHttpClient() {
        // Connect, write and read each time out after 10 seconds; a timeout reaches onFailure as
        // an IOException.
        client = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .build();
    }

    public static TZHttpClient getInstance() {
        // The holder idiom gives lazy, thread-safe creation on the first call with no locking.
        return LazyHolder.INSTANCE;
    }

    public void get(final Context context, final String url, Map<String, String> url_params,
                    final OpenCallBack callback) {
        String paramStr = BaseHttpUtils.getRequestParamsToString(url_params);
        // The "?" is added even when paramStr is empty, so an empty map yields a URL ending in
        // "?".
        String request_url = url + "?" + paramStr;
        LogUtils.w("[Get request]: > " + request_url);
        // GET requests add the device UUID and the cached app and channel IDs as headers, which is
        // why this method needs a Context and post does not.
        Request request = new Request.Builder()
                .url(request_url)
                .addHeader("uuid", DeviceUtils.getUUID(context))
                .addHeader("app_id", GlobalParamCache.getInstance().getAppId(context))
                .addHeader("channel_id", GlobalParamCache.getInstance().getChannelId(context))
                .build();
        // enqueue runs the call in the background, so callbacks must not touch views without
        // switching to the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.w("[Get response]: > " + e.getMessage());
                if (callback != null) {
                    callback.onFail(40000, "Server request failed");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory; the HTTP status code is never
                // checked, so a non-empty error page is still handed to responseData.
                String result = response.body().string();
                LogUtils.w("[Get response]: > " + url + "\n" + "   " + SDKUtils.encodingtoStr(result));
                if (TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onFail(40000, "Server request failed");
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(BaseHttpUtils.responseData(result));
                    }
                }
            }
        });
    }

    public void post(final String url, Map<String, String> url_params, Map<String, String> headers,
                     final OpenCallBack callback) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // url_params must be non-null here, since entrySet() is called on it directly.
        for (Map.Entry<String, String> param : url_params.entrySet()) {
            if (param.getValue() != null) {
                bodyBuilder.add(param.getKey(), param.getValue());
            } else {
                // A null value is sent as an empty field rather than dropped, so the key still
                // reaches the server.
                bodyBuilder.add(param.getKey(), "");
            }
        }
        LogUtils.w("[Post request]: > " + url + "?\n    " + BaseHttpUtils.getRequestParamsToString(url_params));
        FormBody requestBody = bodyBuilder.build();
        Request.Builder builder = new Request.Builder().url(url).post(requestBody);
        if (null != headers) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        Request request = builder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.w("[Post response]: > " + e.getMessage());
                // There is no null check on callback in post, so callers must pass one.
                callback.onFail(40000, "Server request failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                LogUtils.w("[Post response]: > " + url + "\n" + "   " + SDKUtils.encodingtoStr(result));
                LogUtils.printJson(SDKUtils.encodingtoStr(result), url);
                if (TextUtils.isEmpty(result)) {
                    callback.onFail(40000, "Server request failed");
                } else {
                    callback.onSuccess(BaseHttpUtils.responseData(result));
                }
            }
        });
    }

    /**
     * Nested class is loaded only when getInstance first reads INSTANCE.
     */
    private static class LazyHolder {
        private static final TZHttpClient INSTANCE = new TZHttpClient();
    }

    public interface OpenCallBack {
        void onSuccess(ResponseData data);

        void onFail(int code, String msg);
    }
}
