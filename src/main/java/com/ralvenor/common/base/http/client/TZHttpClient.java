/*
 * Sends SDK requests through two OkHttp clients behind a lazily created singleton: query-string
 * GETs, form-encoded POSTs (asynchronous or blocking) and multipart file uploads. Asynchronous
 * calls report through OpenCallBack on OkHttp's background threads, so callers that touch UI must
 * switch to the main thread themselves. Each path reads the whole body as a string, treats an
 * empty body as a failure and otherwise hands the string to BaseHttpUtils.responseData. Failure
 * codes differ by path: 40000 for get and post, -1 inside the ResponseData from syncPost, and 0 or
 * the HTTP status for uploads.
 */
package com.ralvenor.common.base.http.client;

import android.content.Context;
import android.text.TextUtils;

import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.base.http.BaseHttpUtils;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.utils.SDKUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TZHttpClient {

    /**
     * Static, but assigned in the private constructor, so both clients exist only after
     * getInstance has run; every instance method is reached through that call, which guarantees
     * they are set first.
     */
    private static OkHttpClient client;
    private static OkHttpClient uploadClient;

    /**
     * Each ten-second limit applies separately to connecting, writing and reading. newBuilder lets
     * uploadClient share client's connection pool and dispatcher while restricting uploads to
     * HTTP/1.1.
     */
    private TZHttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        uploadClient = client.newBuilder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .build();
    }

    public static TZHttpClient getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The holder class loads on the first getInstance call, and JVM class initialization runs the
     * constructor exactly once, even when several threads make that first call at the same time.
     */
    private static class LazyHolder {
        private static final TZHttpClient INSTANCE = new TZHttpClient();
    }

    /**
     * onSuccess receives the parsed body of a non-empty response; onFail receives a numeric code
     * and a message whose values depend on which request method fired it.
     */
    public interface OpenCallBack {
        void onSuccess(ResponseData data);

        void onFail(int code, String message);
    }

    /**
     * Get 请求
     *
     * @param url    url
     * @param params 参数
     * @param callback 回调
     */
    public void get(Context context, final String url, Map<String, String> params, final OpenCallBack callback) {
        // The query string follows a literal question mark. Each GET also sends the device uuid,
        // app_id and channel_id read from context as headers, whereas post and uploadFile send
        // only the headers passed in.
        String newUrl = url + "?" + BaseHttpUtils.getRequestParamsToString(params);
        LogUtils.w("[Get request]: > " + newUrl);
        Request request = new Request.Builder()
                .url(newUrl)
                .addHeader("uuid", DeviceUtils.getUUID(context))
                .addHeader("app_id", SDKDataConfig.getTzAppid(context))
                .addHeader("channel_id", SDKDataConfig.getTzChannelid(context))
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.w("[Get response]: > " + e.getMessage());
                // A null callback is tolerated here, so get can be fired without listening for the
                // result.
                if (callback != null) {
                    callback.onFail(40000, "Server request failed");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as a string whatever the HTTP status, so a 404 or 500 with a
                // non-empty body still reaches onSuccess; only an empty body counts as a failure.
                String responseStr = response.body().string();
                LogUtils.w("[Get response]: > " + url + "\n   " + SDKUtils.encodingtoStr(responseStr));
                if (TextUtils.isEmpty(responseStr)) {
                    if (callback != null) {
                        callback.onFail(40000, "Server request failed");
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(BaseHttpUtils.responseData(responseStr));
                    }
                }
            }
        });
    }

    /**
     * Post 请求
     *
     * @param url    url
     * @param params 参数
     * @param headers 请求头
     * @param callback 回调
     */
    public void post(final String url, Map<String, String> params, Map<String, String> headers, final OpenCallBack callback) {
        //创建FormBody.Builder
        FormBody.Builder builder = new FormBody.Builder();
        //遍历参数集合 添加到表单体
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null parameter values are sent as empty strings, so an entry token→null becomes
            // token= in the form body rather than being dropped.
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue());
            } else {
                builder.add(entry.getKey(), "");
            }
        }
        LogUtils.w("[Post request]: > " + url + "?\n    " + BaseHttpUtils.getRequestParamsToString(params));
        //创建FormBody
        FormBody formBody = builder.build();
        //创建Request
        Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
        // A null headers map means the request carries no extra headers, unlike get, which always
        // adds its three.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = requestBuilder.build();
        //得到Call对象
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.w("[Post response]: > " + e.getMessage());
                // A connection error or a timeout after the ten-second limits reports 40000, the
                // same code and message an empty body produces below.
                callback.onFail(40000, "Server request failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseStr = response.body().string();
                LogUtils.w("[Post response]: > " + url + "\n   " + SDKUtils.encodingtoStr(responseStr));
                LogUtils.printJson(SDKUtils.encodingtoStr(responseStr), url);
                if (TextUtils.isEmpty(responseStr)) {
                    callback.onFail(40000, "Server request failed");

                } else {
                    callback.onSuccess(BaseHttpUtils.responseData(responseStr));
                }
            }
        });
    }

    /**
     * Post 请求
     *
     * @param url    url
     * @param params 参数
     */
    public ResponseData syncPost(String url, Map<String, String> params, Map<String, String> headers) {
        //创建FormBody.Builder
        FormBody.Builder builder = new FormBody.Builder();
        //遍历参数集合 添加到表单体
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue());
            } else {
                builder.add(entry.getKey(), "");
            }
        }
        LogUtils.w("[Post request]: > " + url + "?\n    " + BaseHttpUtils.getRequestParamsToString(params));
        //创建FormBody
        FormBody formBody = builder.build();
        //创建Request
        Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = requestBuilder.build();
        //得到Call对象
        Call call = client.newCall(request);
        // execute blocks the calling thread until the response arrives or a timeout fires, so
        // syncPost has to run off Android's main thread, where network calls are rejected.
        try {
            Response response = call.execute();
            final String responseStr = response.body().string();
            LogUtils.w("[Post response]: > " + url + "\n   " + SDKUtils.encodingtoStr(responseStr));
            LogUtils.printJson(SDKUtils.encodingtoStr(responseStr), url);
            if (TextUtils.isEmpty(responseStr)) {
                // Failures come back as a ResponseData with code -1 rather than as an exception:
                // "Server request failed" for an empty body, and "request fail" when execute or
                // reading the body throws an IOException.
                return new ResponseData(-1, "Server request failed", "", "");
            } else {
                return BaseHttpUtils.responseData(responseStr);
            }
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        }
        return new ResponseData(-1, "request fail", "", "");
    }

    /**
     * Multipart 上传文件
     *
     * @param url 上传地址
     * @param fileKey 文件字段名
     * @param fileName 文件名
     * @param mediaType MIME 类型
     * @param fileBytes 文件内容
     * @param params 额外表单字段
     * @param headers 额外请求头
     * @param callback 回调
     */
    public void uploadFile(final String url, String fileKey, String fileName, String mediaType,
                           byte[] fileBytes, Map<String, String> params, Map<String, String> headers,
                           final OpenCallBack callback) {
        // Form fields from params are added before the file part, so they come first in the
        // multipart body; null values again become empty strings.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                multipartBuilder.addFormDataPart(entry.getKey(), value);
            }
        }
        // An empty or null mediaType falls back to application/octet-stream: mediaType "" gives a
        // part typed application/octet-stream, while "image/png" passes through MediaType.parse
        // unchanged.
        String finalMediaType = TextUtils.isEmpty(mediaType) ? "application/octet-stream" : mediaType;
        RequestBody fileBody = RequestBody.create(MediaType.parse(finalMediaType), fileBytes);
        multipartBuilder.addFormDataPart(fileKey, fileName, fileBody);

        // fileBytes is dereferenced both for RequestBody.create and for this length, so it must be
        // non-null; a zero-length array is still sent, as an empty file part.
        LogUtils.w("[Upload request]: > " + url + ", fileName=" + fileName + ", size=" + fileBytes.length);
        Request.Builder requestBuilder = new Request.Builder().url(url).post(multipartBuilder.build());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Call call = uploadClient.newCall(requestBuilder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("[Upload response]: > " + e.getMessage());
                // Transport failures report code 0 with the exception's message when it has one,
                // and the generic message otherwise.
                callback.onFail(0,
                        TextUtils.isEmpty(e.getMessage()) ? "Server request failed" : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Unlike get and post, uploads check the HTTP status first. A 413 response,
                    // for example, becomes onFail(413, message) without the body being read; the
                    // response is closed first, and its code and message stay readable after
                    // close.
                    if (!response.isSuccessful()) {
                        LogUtils.w("[Upload response]: > http code = " + response.code());
                        response.close();
                        callback.onFail(response.code(),
                                TextUtils.isEmpty(response.message()) ? "Server request failed" : response.message());
                        return;
                    }

                    // A missing body is treated as an empty string, which then takes the
                    // empty-body failure with code 0.
                    ResponseBody body = response.body();
                    String responseStr = body == null ? "" : body.string();
                    LogUtils.w("[Upload response]: > " + url + "\n   " + SDKUtils.encodingtoStr(responseStr));
                    LogUtils.printJson(SDKUtils.encodingtoStr(responseStr), url);
                    if (TextUtils.isEmpty(responseStr)) {
                        callback.onFail(0, "Server request failed");
                    } else {
                        callback.onSuccess(BaseHttpUtils.responseData(responseStr));
                    }
                } catch (Exception e) {
                    LogUtils.e("[Upload response] parse error: > " + e.getMessage());
                    callback.onFail(0,
                            TextUtils.isEmpty(e.getMessage()) ? "Server request failed" : e.getMessage());
                }
            }
        });
    }

}
