/*
 * Builds request parameters for the SDK's server endpoints and sends them through TZHttpClient:
 * click and event logs, a device report, order checks and reorders, an auth callback, action
 * reports, transfer info, and album image uploads. Most calls go through postRequest
 * (asynchronous, with a callback) or syncPostRequest (returns a ResponseData). Both check the
 * network and fill default headers when none are given. An album upload is queued on a single
 * worker thread, which hands decoding to a small bounded pool, waits with a timeout, checks the
 * size and posts a multipart upload. Results reach the caller on the main thread unless the
 * returned UploadTask was cancelled. The one piece of shared static state is startUpId, which is
 * created on the first sdkLog call.
 */
package com.ralvenor.common.base.http.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.base.http.BaseHttpUtils;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.client.TZHttpClient;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.ImageCompressUtils;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.utils.MacAddressUtil;
import com.ralvenor.common.utils.SDKUtils;
import com.ralvenor.platform.TZGamePlatform;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance owns both album executors, so their threads are shared by every caller for as
 * long as the class stays loaded.
 */
public class TZHttpManager {

    /**
     * The nested holder class is initialised only on the first getInstance call, and the JVM's
     * class initialisation makes that creation happen once even when threads race.
     */
    private static class LazyHolder {
        private static final TZHttpManager INSTANCE = new TZHttpManager();
    }

    public static TZHttpManager getInstance() {
        return TZHttpManager.LazyHolder.INSTANCE;
    }

    private TZHttpManager() {

    }

    /**
     * Stays empty until the first sdkLog call computes it. After that, every later log event in
     * the process reuses the same value.
     */
    private static String startUpId = "";

    /**
     * Same as the four-argument form, with no extra fields.
     */
    public void sdkLog(final Context context, final int buttonId, final String ext) {
        sdkLog(context, buttonId, ext, null);
    }

    /**
     * Entries in extraMap are added last, so they override built keys. For example, an extraMap
     * holding role_id=5 replaces the fixed "0". Along this path the map goes through
     * addCommonParams in sdkLogRequest and again inside the four-argument postRequest.
     */
    public void sdkLog(final Context context, final int buttonId, final String ext, HashMap<String, String> extraMap) {
        long timestamp = System.currentTimeMillis();
        // The id is an MD5 of the current millisecond time, seven random characters, the package
        // name, the app id and the channel id, so two processes are unlikely to share one.
        if (TextUtils.isEmpty(startUpId)) {
            startUpId = DeviceUtils.md5(timestamp + SDKUtils.randomChar(7) + context.getPackageName() + SDKDataConfig.getTzAppid(context) + SDKDataConfig.getTzChannelid(context));

        }
        // Converts milliseconds to whole seconds by integer division. For example, 12345678 ms
        // becomes 12345. Both forms are sent.
        final long click_time = timestamp / 1000;
        HashMap<String, String> params = new HashMap<>();
        // Prefixes the numeric id, so button 986 is sent as "android_unify_986".
        params.put("button_id", "android_unify_" + buttonId);
        params.put("click_time", click_time + "");
        params.put("click_time_ms", timestamp + "");
        params.put("start_up_id", startUpId);
        params.put("ext", ext);
        String userId = TZGamePlatform.getInstance().getUserId();
        // user_id is sent only when the platform reports a non-empty user id. role_id, in
        // contrast, is always the fixed "0".
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        }
        params.put("role_id", "0");
        params.put("app_id", SDKDataConfig.getTzAppid(context));
        params.put("channel_id", SDKDataConfig.getTzChannelid(context));
        params.put("uuid", DeviceUtils.getUUID(context));
        // The imei field carries the same UUID value as the uuid field.
        params.put("imei", DeviceUtils.getUUID(context));
        params.put("platform", "android");
        params.put("ad_id", "");
        params.put("system", "");
        if (extraMap != null) {
            params.putAll(extraMap);
        }
        // The callback only logs the outcome. Nothing is retried and nothing reaches the caller.
        sdkLogRequest(context, params, new TZHttpClient.OpenCallBack() {
            @Override
            public void onFail(int code, String errorMsg) {
                LogUtils.noDebug("sdk log : fail:" + errorMsg);
            }

            @Override
            public void onSuccess(ResponseData data) {
                if (data.getStatus() == 200) {
                    LogUtils.noDebug("sdk log : " + buttonId);
                } else {
                    LogUtils.noDebug("sdk log : " + data.getStatus() + "："+ buttonId);
                }
            }
        });
    }

    /**
     * Adds common params, then posts to the SDK log endpoint on the SDK base URL.
     */
    private void sdkLogRequest(Context context, HashMap<String, String> params, TZHttpClient.OpenCallBack callBack) {
        postRequest(context, SDKUtils.getSDKURL(context) + TZApiUrl.SDK_LOG, addCommonParams(context, params), callBack);
    }

    /**
     * Collects device and app identifiers and posts them to the SDK_LOG_TT endpoint. The response
     * data is fed back into sdkLog as the ext of event 986, which links the two requests.
     */
    public void ttRequest(final Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("imei", DeviceUtils.getIMEI(context));
        params.put("idfa", "");
        params.put("android_id", DeviceUtils.getAndroidId(context));
        params.put("game_id", SDKDataConfig.getTzAppid(context));
        params.put("channel_id", SDKDataConfig.getTzChannelid(context));
        params.put("uuid", DeviceUtils.getUUID(context));
        params.put("mac", MacAddressUtil.getMAC(context));
        params.put("ip", "");
        // System.getProperty can return null, and URLEncoder.encode then throws. The catch turns
        // that into a log line, and the ua key is simply left out of the map.
        try {
            params.put("ua", URLEncoder.encode(System.getProperty("http.agent"), "utf8"));
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        params.put("phone_model", DeviceUtils.getModel());
        params.put("phone_brand", DeviceUtils.getBrand());
        params.put("phone_version", DeviceUtils.getOSversion());
        params.put("app_version_name", DeviceUtils.getVersionName(context));
        params.put("os", String.valueOf(0));
        params.put("oaid", SDKDataConfig.getOaid(context));
        params.put("oaid_two", SDKDataConfig.getOaidTwo(context));
        params.put("yd_token", "");
        params.put("brand", DeviceUtils.getBrand());
        params.put("device_type", DeviceUtils.getDeviceType(context));
        params.put("phone_ver", DeviceUtils.getOSversion());
        params.put("app_platform", DeviceUtils.getAppPlatform());
        params.put("cpu_arch", DeviceUtils.getCpuArch());
        params.put("lang", DeviceUtils.getLanguage());

        LogUtils.noDebug("tt : " + params.toString());
        postRequest(context, SDKUtils.getSDKURL(context) + TZApiUrl.SDK_LOG_TT, params, new TZHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                // A null response is logged with an empty ext instead of failing.
                TZHttpManager.getInstance().sdkLog(context, 986, data != null ? data.getData() : "");
            }

            @Override
            public void onFail(int code, String errorMsg) {
            }
        });
    }

    /**
     * Blocking variant: the caller's thread waits for the response. A null headers argument makes
     * syncPostRequest supply its default headers.
     */
    public ResponseData orderCheck(Context context, String orderId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pf_order_id", orderId);
        return syncPostRequest(context, SDKUtils.getSDKURL(context) + TZApiUrl.SDK_CHECK_ORDER, addCommonParams(context, hashMap), null);
    }

    /**
     * Asynchronous variant: it sends a GET straight through TZHttpClient, so it skips
     * addCommonParams and the network check that postRequest does.
     */
    public void orderCheck(final Context context, String orderId, TZHttpClient.OpenCallBack callBack) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pf_order_id", orderId);
        TZHttpClient.getInstance().get(context, SDKUtils.getSDKURL(context) + TZApiUrl.SDK_CHECK_ORDER, hashMap, callBack);
    }

    /**
     * The caller's map is passed through addCommonParams before the blocking post. The caller
     * supplies every order field.
     */
    public ResponseData reOrder(Context context, HashMap<String, String> params) {
        return syncPostRequest(context, SDKUtils.getSDKURL(context) + TZApiUrl.SDK_REORDER, addCommonParams(context, params), null);
    }

    //游戏端调用 auth_callback 把授权结果、数据集集合返回给服务端
    public ResponseData gameAuthCallback(Context context, String extra_json, String user_choose) {
        // dy_app_id is read from the app_id key of config.json, while user_id and token come from
        // the platform's current login.
        HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put("dy_app_id", SDKUtils.getConfigValue(context, "config.json", "app_id"));
        hashMap.put("user_id", TZGamePlatform.getInstance().getUserId());
        hashMap.put("token", TZGamePlatform.getInstance().getToken());
        hashMap.put("extra_json", extra_json);
        hashMap.put("user_choose", user_choose);

        return syncPostRequest(context, SDKUtils.getSDKURL(context) + TZApiUrl.SDK_GAME_AUTH_CALLBACK, addCommonParams(context, hashMap), null);
    }

    /**
     * 统一上报
     * @param action_id
     * @param action_key
     */
    public void sdkReportAction(final Context context, final int action_id, final String action_key, HashMap<String, String> extra){

        // One seconds-based timestamp fills both action_time and report_time, so the two are
        // always equal.
        long timestamp = System.currentTimeMillis();
        String report_time = timestamp/1000 + "";

        HashMap<String, String> params = new HashMap<>();
        // When extra is given, its entries are copied into a new map, so the puts below don't
        // modify the caller's map. The map created above is discarded either way.
        if (extra == null) {
            params = new HashMap<>();
        }  else {
            params = new HashMap<>(extra);
        }

        params.put("uuid", DeviceUtils.getUUID(context));
        params.put("app_id", SDKDataConfig.getTzAppid(context));
        params.put("channel_id", SDKDataConfig.getTzChannelid(context));

        // -1 marks "no action id": the field is then omitted, and only action_key identifies the
        // action.
        if (action_id != -1) {
            params.put("action_id", action_id + "");
        }

        params.put("action_time", report_time);
        params.put("report_time", report_time);
        params.put("account_id", TZGamePlatform.getInstance().getUserId());

        params.put("action_key", action_key);

        // The four-argument postRequest adds common params. A failure is only logged, and success
        // is ignored.
        postRequest(context, SDKUtils.getSDKURL(context) + TZApiUrl.SDK_REPORT_ACTION, params, new TZHttpClient.OpenCallBack() {
            @Override
            public void onFail(int code, String errorMsg) {
                LogUtils.noDebug("sdkReportAction : fail:" + errorMsg);

            }

            @Override
            public void onSuccess(ResponseData data) {
            }
        });


    }

    /**
     * 获取快传信息
     * @param applyOrderId 游戏申请单号
     * @param path 转发路径
     * @param envVersion 环境版本
     */
    public ResponseData getTransferInfo(Context context, String applyOrderId, String path, String envVersion) {
        // Blocking call. is_inline is "1" when the SDK debug flag is set and "0" otherwise.
        HashMap<String, String> params = new HashMap<>();

        params.put("app_id", SDKDataConfig.getTzAppid(context));
        params.put("channel_id", SDKDataConfig.getTzChannelid(context));
        params.put("user_id", TZGamePlatform.getInstance().getUserId());
        params.put("token", TZGamePlatform.getInstance().getToken());
        params.put("apply_order_id", applyOrderId);
        params.put("path", path);
        params.put("env_version", envVersion);
        params.put("is_inline", SDKUtils.getIsDebug(context) ? "1" : "0");

        return syncPostRequest(context, SDKUtils.getSDKURL(context) + TZApiUrl.SDK_GET_TRANSFER_INFO, addCommonParams(context, params), null);
    }

    // ========== 相册上传 ==========
    private static final long ALBUM_IMAGE_MAX_SIZE = 1024L * 1024L;
    /**
     * The upload thread waits at most 15000 ms for one decode before giving up and cancelling it.
     */
    private static final long ALBUM_DECODE_TIMEOUT_MS = 15000L;
    /**
     * Upper bound on decode threads. Because the decode pool's queue is a SynchronousQueue, a task
     * that finds no idle thread and all 4 threads busy is rejected instead of waiting.
     */
    private static final int ALBUM_DECODE_MAX_CONCURRENCY = 4;

    /**
     * Every thread from one factory gets the same name and is a daemon, so idle pool threads don't
     * keep the JVM from exiting.
     */
    private static ThreadFactory namedThreadFactory(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    // 单线程保证多次上传串行
    private final ExecutorService albumExecutor = Executors.newSingleThreadExecutor(namedThreadFactory("album-upload"));
    // 解码线程池：限制并发度，无排队，超出时拒绝
    private final ThreadPoolExecutor albumDecodeExecutor = new ThreadPoolExecutor(
            0,
            ALBUM_DECODE_MAX_CONCURRENCY,
            30L,
            TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            namedThreadFactory("album-decode"));

    /**
     * 上传句柄，允许调用方取消解码
     */
    public static final class UploadTask {
        /**
         * Shared with ImageCompressUtils so a decode in progress can be stopped from another
         * thread, in addition to the thread interrupt from Future.cancel.
         */
        private final ImageCompressUtils.CancelToken decodeToken = new ImageCompressUtils.CancelToken();
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        /**
         * Volatile because the upload thread writes it while cancel() may read it from the
         * caller's thread.
         */
        private volatile Future<?> decodeFuture;

        /**
         * compareAndSet makes cancel idempotent: only the first call signals the token and cancels
         * the future, and later calls do nothing.
         */
        public void cancel() {
            if (cancelled.compareAndSet(false, true)) {
                decodeToken.cancel();
                Future<?> f = decodeFuture;
                if (f != null) {
                    f.cancel(true);
                }
            }
        }

        /**
         * The future is stored before the flag is checked, while cancel() sets the flag before
         * reading the future. So whichever side runs second sees the other's write, and a cancel
         * that lands between submit and attach is still applied here.
         */
        private void attachDecodeFuture(Future<?> future) {
            decodeFuture = future;
            // cancel 在 future 注册之前发生时，直接补一次 cancel
            if (cancelled.get() && future != null) {
                future.cancel(true);
            }
        }

        public boolean isCancelled() {
            return cancelled.get();
        }
    }

    /**
     * 上传用户从相册选择的图片到 TZ 服务端
     * @param context  上下文（内部使用 ApplicationContext）
     * @param uri      用户选择的图片 Uri
     * @param extraInfo 透传的业务字段，可为 null
     * @param callback 回调 String：成功为 JSON 字符串(含 resultCode=1 / resultMsg)，失败仅含 msg
     * @return UploadTask 调用方可调用 cancel() 取消
     */
    public UploadTask uploadMedia(Context context, final Uri uri, final JSONObject extraInfo, final TzCallback<String> callback) {
        // The task is created first, so callers get a handle even when the input is rejected at
        // once.
        final UploadTask task = new UploadTask();
        // A null context or uri produces an immediate failure on the main thread, unless the
        // callback is null.
        if (context == null || uri == null) {
            notifyFailOnMain(task, callback, "图片为空");
            return task;
        }
        // Only the application context is captured by the background work, not the caller's
        // context.
        final Context applicationContext = context.getApplicationContext();

        // The single-thread executor runs these bodies one at a time, in the order uploadMedia was
        // called.
        albumExecutor.execute(() -> {
            // A task cancelled while still queued exits without any callback.
            if (task.isCancelled()) {
                LogUtils.d("uploadMedia cancelled before start");
                return;
            }
            try {
                // 解码提交到独立线程池
                final Future<byte[]> f;
                // Because this thread waits for each decode, extra decode threads are busy only
                // with earlier decodes that kept running after a timeout or cancel. Rejection is
                // reported to the caller as a busy error.
                try {
                    f = albumDecodeExecutor.submit(
                            () -> ImageCompressUtils.compressToJpeg(applicationContext, uri, ALBUM_IMAGE_MAX_SIZE, task.decodeToken));
                } catch (RejectedExecutionException re) {
                    LogUtils.e("uploadMedia decode rejected, active = " + albumDecodeExecutor.getActiveCount());
                    notifyFailOnMain(task, callback, "图片读取繁忙，请稍候再试");
                    return;
                }
                // Attached right after submit so that cancel() can interrupt the decode from this
                // point on.
                task.attachDecodeFuture(f);

                byte[] fileBytes;
                try {
                    // Blocks this upload thread for up to ALBUM_DECODE_TIMEOUT_MS (15000 ms).
                    fileBytes = f.get(ALBUM_DECODE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                } catch (TimeoutException te) {
                    task.decodeToken.cancel();
                    f.cancel(true);
                    LogUtils.e("uploadMedia decode timeout");
                    notifyFailOnMain(task, callback, "图片读取超时，请稍后再试");
                    return;
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    task.decodeToken.cancel();
                    f.cancel(true);
                    LogUtils.e("uploadMedia decode interrupted");
                    notifyFailOnMain(task, callback, "图片处理异常");
                    return;
                } catch (ExecutionException ee) {
                    task.decodeToken.cancel();
                    f.cancel(true);
                    LogUtils.e("uploadMedia decode error = " + ee.getMessage());
                    notifyFailOnMain(task, callback, "图片无法识别，请重新选择");
                    return;
                } catch (CancellationException ce) {
                    LogUtils.d("uploadMedia decode cancelled by user");
                    // 用户主动取消，不需要回调
                    return;
                }

                // A cancel can arrive after get() has already returned the bytes, so the flag is
                // checked again before uploading.
                if (task.isCancelled()) {
                    LogUtils.d("uploadMedia cancelled after decode");
                    return;
                }
                if (fileBytes == null || fileBytes.length == 0) {
                    notifyFailOnMain(task, callback, "图片无法识别，请重新选择");
                    return;
                }
                // Rejects anything over 1048576 bytes, so a 1048577-byte result fails even though
                // the compressor was given that same limit.
                if (fileBytes.length > ALBUM_IMAGE_MAX_SIZE) {
                    notifyFailOnMain(task, callback, "图片压缩后仍超过1MB，请重新选择");
                    return;
                }

                // The file name comes from the current millisecond time, for example
                // album_12345678.jpg.
                String fileName = "album_" + System.currentTimeMillis() + ".jpg";
                HashMap<String, String> params = new HashMap<>();
                // When extraInfo is present, the eight fields below are always sent, as "" if
                // missing. guild_name, logid and msg_scene are sent only when their keys exist.
                if (extraInfo != null) {
                    params.put("server_id", extraInfo.optString("server_id", ""));
                    params.put("server_name", extraInfo.optString("server_name", ""));
                    params.put("role_id", extraInfo.optString("role_id", ""));
                    params.put("role_nick", extraInfo.optString("role_nick", ""));
                    params.put("level", extraInfo.optString("level", ""));
                    params.put("media_type", extraInfo.optString("media_type", ""));
                    params.put("scene", extraInfo.optString("scene", ""));
                    params.put("guild_id", extraInfo.optString("guild_id", ""));
                    if (extraInfo.has("guild_name")) {
                        params.put("guild_name", extraInfo.optString("guild_name", ""));
                    }
                    if (extraInfo.has("logid")) {
                        params.put("logid", extraInfo.optString("logid", ""));
                    }
                    if (extraInfo.has("msg_scene")) {
                        // optInt yields 0 for a value that isn't numeric, so msg_scene is then
                        // sent as "0".
                        params.put("msg_scene", String.valueOf(extraInfo.optInt("msg_scene")));
                    }
                }

                // 公参：channel/app/account/token/device_id
                params.put("game_id", SDKDataConfig.getTzAppid(applicationContext));
                params.put("channel_id", SDKDataConfig.getTzChannelid(applicationContext));
                params.put("tz_account_id", TZGamePlatform.getInstance().getUserId());
                params.put("token", TZGamePlatform.getInstance().getToken());
                params.put("device_id", DeviceUtils.getUUID(applicationContext));
                // media_type and scene fall back to "1" when absent or empty, including when
                // extraInfo was null.
                if (TextUtils.isEmpty(params.get("media_type"))) {
                    params.put("media_type", "1");
                }
                if (TextUtils.isEmpty(params.get("scene"))) {
                    params.put("scene", "1");
                }

                // The upload calls TZHttpClient.uploadFile directly, so it gets only these three
                // headers and no addCommonParams or network check.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("uuid", DeviceUtils.getUUID(applicationContext));
                headers.put("app_id", SDKDataConfig.getTzAppid(applicationContext));
                headers.put("channel_id", SDKDataConfig.getTzChannelid(applicationContext));

                String url = SDKUtils.getSDKURL(applicationContext) + TZApiUrl.SDK_CHECK_IMG_UPLOAD;
                // url/params/fileName/fileSize 一行打印，token 打码
                HashMap<String, String> paramsForLog = new HashMap<>(params);
                if (paramsForLog.containsKey("token")) {
                    paramsForLog.put("token", "***");
                }
                LogUtils.d("uploadMedia request, url = " + url
                        + ", fileName = " + fileName
                        + ", mimeType = image/jpeg"
                        + ", fileBytes = " + fileBytes.length
                        + ", params = " + paramsForLog);
                // Sends the JPEG bytes as the multipart field "file", together with params as form
                // fields.
                TZHttpClient.getInstance().uploadFile(url, "file", fileName, "image/jpeg",
                        fileBytes, params, headers, new TZHttpClient.OpenCallBack() {
                            @Override
                            public void onFail(int code, String errorMsg) {
                                LogUtils.e("uploadMedia http fail, code = " + code + ", msg = " + errorMsg);
                                notifyFailOnMain(task, callback, errorMsg);
                            }

                            @Override
                            public void onSuccess(ResponseData data) {
                                // Success needs HTTP status 200, non-empty data, valid JSON and a
                                // result of 0. A missing result defaults to 0 and also counts as
                                // success, while {"result":3,"msg":"x"} fails with "x".
                                if (data != null && data.getStatus() == 200) {
                                    String bizData = data.getData();
                                    if (TextUtils.isEmpty(bizData)) {
                                        notifyFailOnMain(task, callback, "上传结果解析失败");
                                        return;
                                    }
                                    try {
                                        JSONObject resultJson = new JSONObject(bizData);
                                        int result = resultJson.optInt("result", 0);
                                        if (result != 0) {
                                            String msg = resultJson.optString("msg", "上传失败");
                                            notifyFailOnMain(task, callback, msg);
                                            return;
                                        }
                                    } catch (JSONException jsonException) {
                                        notifyFailOnMain(task, callback, "上传结果解析失败");
                                        return;
                                    }

                                    // Parses bizData again and adds the caller-facing result
                                    // fields. It returns null only if parsing fails.
                                    String successResultJson = buildUploadSuccessJson(bizData);
                                    if (successResultJson == null) {
                                        notifyFailOnMain(task, callback, "上传结果解析失败");
                                        return;
                                    }
                                    notifySuccessOnMain(task, callback, successResultJson);
                                    return;
                                }
                                // Any other status, or a null response, fails with the server's
                                // message, or a default message when data is null.
                                LogUtils.e("uploadMedia http status = " + (data == null ? "null" : data.getStatus()));
                                String errMsg = data != null ? data.getMsg() : "上传失败";
                                notifyFailOnMain(task, callback, errMsg);
                            }
                        });
            } catch (Throwable t) {
                LogUtils.e("uploadMedia unexpected error = " + t.getMessage());
                notifyFailOnMain(task, callback, "图片处理异常");
            }
        });

        return task;
    }

    /**
     * Keeps every server field and adds resultCode 1 and resultMsg. For example, {"url":"a"} gains
     * those two keys.
     */
    private String buildUploadSuccessJson(String bizData) {
        try {
            JSONObject resultJson = new JSONObject(bizData);
            resultJson.put("resultCode", 1);
            resultJson.put("resultMsg", "成功");
            String resultStr = resultJson.toString();
            LogUtils.d("uploadMedia callback success = " + resultStr);
            return resultStr;
        } catch (JSONException e) {
            LogUtils.e("buildUploadSuccessJson error = " + e.getMessage());
            return null;
        }
    }

    /**
     * Builds resultCode 0 with the given message, using a default text when msg is null or empty.
     */
    public String buildUploadFailJson(String msg) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("resultCode", 0);
            resultJson.put("resultMsg", TextUtils.isEmpty(msg) ? "失败" : msg);
        } catch (JSONException e) {
            LogUtils.e("buildUploadFailJson error = " + e.getMessage());
        }
        String resultStr = resultJson.toString();
        LogUtils.d("uploadMedia callback fail = " + resultStr);
        return resultStr;
    }

    /**
     * Cancellation is checked before posting and again inside the posted runnable, because
     * cancel() may run while the runnable waits in the main queue. A null callback makes this a
     * no-op.
     */
    private void notifySuccessOnMain(final UploadTask task, final TzCallback<String> callback, final String successResultJson) {
        if (callback == null) {
            return;
        }
        if (task != null && task.isCancelled()) {
            return;
        }
        TZGamePlatform.getMainHandler().post(() -> {
            if (task != null && task.isCancelled()) {
                return;
            }
            callback.onSuccess(successResultJson);
        });
    }

    /**
     * Same cancellation handling as the success path. Failures always reach the caller with code
     * 0, whatever the HTTP code was.
     */
    private void notifyFailOnMain(final UploadTask task, final TzCallback<String> callback, final String msg) {
        if (callback == null) {
            return;
        }
        if (task != null && task.isCancelled()) {
            return;
        }
        TZGamePlatform.getMainHandler().post(() -> {
            if (task != null && task.isCancelled()) {
                return;
            }
            callback.onFail(0, msg);
        });
    }

    /**
     * Returns a ResponseData with status -1 instead of throwing when the context is null or there
     * is no network. Caller-supplied headers are used as given, and the defaults fill in only when
     * headers is null.
     */
    public ResponseData syncPostRequest(Context context, String url, HashMap<String, String> params, HashMap<String, String> headers) {
        if (context == null) {
            return new ResponseData(-1, "context为空", "", "");
        }
        if (!SDKUtils.isNetworkAvailable(context)) {
            return new ResponseData(-1, LayoutUtil.getStringByName("tz_no_network_tips", context), "", "");
        }
        if (headers == null) {
            headers = new HashMap<>();
            headers.put("accept", "*/*");
            headers.put("connection", "Keep-Alive");
            headers.put("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            headers.put("uuid", DeviceUtils.getUUID(context)); // 设备号
            headers.put("app_id", SDKDataConfig.getTzAppid(context)); // 游戏ID
            headers.put("channel_id", SDKDataConfig.getTzChannelid(context)); // 渠道号
        }

        return TZHttpClient.getInstance().syncPost(url, params, headers);
    }

    /**
     * Adds common params and uses null headers, so the five-argument overload fills in the default
     * headers.
     */
    public void postRequest(Context context, String url, HashMap<String, String> params, TZHttpClient.OpenCallBack callBack) {
        postRequest(context, url, addCommonParams(context, params), null, callBack);
    }

    /**
     * A null context returns silently without calling the callback. No network calls onFail with
     * -100001 on the current thread.
     */
    public void postRequest(Context context, String url, HashMap<String, String> params, HashMap<String, String> headers, final TZHttpClient.OpenCallBack callBack) {
        if (context == null) {
            LogUtils.noDebug("context为空");
            return;
        }

        if (!SDKUtils.isNetworkAvailable(context)) {
            if (callBack != null) {
                callBack.onFail(-100001, LayoutUtil.getStringByName("tz_no_network_tips", context));
            }
            return;
        }

        if (headers == null) {
            headers = new HashMap<>();
            headers.put("accept", "*/*");
            headers.put("connection", "Keep-Alive");
            headers.put("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            headers.put("uuid", DeviceUtils.getUUID(context)); // 设备号
            headers.put("app_id", SDKDataConfig.getTzAppid(context)); // 游戏ID
            headers.put("channel_id", SDKDataConfig.getTzChannelid(context)); // 渠道号
        }
        // Wraps the caller's callback so that a null callBack is tolerated on both outcomes.
        TZHttpClient.getInstance().post(url, params, headers, new TZHttpClient.OpenCallBack() {
            @Override
            public void onFail(int code, String errorMsg) {
                if (callBack != null) {
                    callBack.onFail(code, errorMsg);
                }
            }

            @Override
            public void onSuccess(ResponseData data) {
                if (callBack != null) {
                    callBack.onSuccess(data);
                }
            }
        });
    }

    /**
     * On IOException the trace is printed and null is returned, so the request then goes out with
     * a null params map.
     */
    private HashMap<String, String> addCommonParams(Context context, HashMap<String, String> params) {
        try {
            return BaseHttpUtils.addCommonParams(context, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
