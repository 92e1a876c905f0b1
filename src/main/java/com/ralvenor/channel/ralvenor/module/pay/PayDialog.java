/*
 * Shows a payment web page inside a dialog and turns the page's bridge calls into payment actions
 * and a poll of order status. The constructor inflates the layout and loads the pay URL with user,
 * app and device query parameters. SdkWebViewClient reports page loading through loadCallback,
 * which drives a progress dialog. The page then calls PayJsObj: webViewReady hands it orderInfo
 * through onCallback, payResponse may open a wallet app through gotoPay and starts orderCheck, and
 * close dismisses the dialog. orderCheck re-queries every 3 seconds until the order is paid, then
 * reports to the game listener on the main thread and closes the dialog.
 */
package com.ralvenor.channel.ralvenor.module.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralvenor.channel.ralvenor.GameSdk;
import com.ralvenor.channel.ralvenor.base.config.GameConfig;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.channel.ralvenor.base.http.api.TZHttpManager;
import com.ralvenor.channel.ralvenor.base.http.client.TZHttpClient;
import com.ralvenor.channel.ralvenor.base.view.BaseDialog;
import com.ralvenor.common.channel.dialog.ProgressDialog;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.channel.ralvenor.module.webview.SdkWebCallback;
import com.ralvenor.channel.ralvenor.module.webview.SdkWebViewClient;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.utils.ToastUtils;
import com.ralvenor.common.utils.LayoutUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialog extends BaseDialog {

    private WebView mWebView;

    /**
     * Order payload, passed unchanged to the page as the openPay argument once the page reports it
     * is ready.
     */
    private String orderInfo;
    /**
     * Number of order-status queries sent so far, shared by every polling chain this dialog
     * starts; orderCheck stops once it passes 40, and a paid result sets it back to 0.
     */
    private int state = 0;
    /**
     * Created lazily by loadStart and reused for later page loads.
     */
    private ProgressDialog mProgressDialog;
    private View mRootView;

    public PayDialog(Activity activity, String orderInfo) {
        super(activity);
        this.orderInfo = orderInfo;
        // Layout and view ids are looked up by resource name at run time, so the layout must be
        // named tzsdk_pay_layout and must contain a WebView with id pay_webview.
        mRootView = LayoutInflater.from(tzContext).inflate(LayoutUtil.getIdByName("tzsdk_pay_layout", "layout", tzContext), null);
        setContentView(mRootView);
        mWebView = mRootView.findViewById(LayoutUtil.getIdByName("pay_webview", "id", tzContext));
        initWebView(mWebView);
    }


    /**
     * Configures the WebView, registers the bridge and starts loading; called once from the
     * constructor after mWebView is found.
     */
    private void initWebView(WebView view) {

        WebSettings settings = view.getSettings();
        // JavaScript must be enabled for the page to reach the bridge registered below.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);

        view.setLayerType(View.LAYER_TYPE_NONE, null);
        // The page reaches PayJsObj under the global name WebViewJavascriptBridge; only methods
        // annotated with JavascriptInterface are exposed.
        view.addJavascriptInterface(new PayJsObj(), "WebViewJavascriptBridge");
        view.setWebViewClient(new SdkWebViewClient(getContext(), loadCallback));
        // Parameters are appended to any query the configured pay URL already has, and Uri.Builder
        // encodes each value.
        Uri.Builder uriBuilder = Uri.parse(Global.getInstance().getPayUrl()).buildUpon();
        // The current time in milliseconds gives each load a distinct URL.
        uriBuilder.appendQueryParameter("v", String.valueOf(System.currentTimeMillis()));
        uriBuilder.appendQueryParameter("client_type", "android");
        uriBuilder.appendQueryParameter("client_only", DeviceUtils.getUUID(getOwnerActivity().getApplicationContext()));
        uriBuilder.appendQueryParameter("user_id", Global.getInstance().getUserID());
        uriBuilder.appendQueryParameter("app_id", GameConfig.getInstance().getAppId());
        uriBuilder.appendQueryParameter("channel_id", GameConfig.getInstance().getChannelId());
        uriBuilder.appendQueryParameter("token", Global.getInstance().getToken());

        uriBuilder.appendQueryParameter("phone_model", DeviceUtils.getModel());
        uriBuilder.appendQueryParameter("system_version", DeviceUtils.getOSversion());
        uriBuilder.appendQueryParameter("phone_brand", DeviceUtils.getBrand());
        uriBuilder.appendQueryParameter("mac_address", DeviceUtils.getMacAddress());
        uriBuilder.appendQueryParameter("wifi_flag", "");
        uriBuilder.appendQueryParameter("package_name", DeviceUtils.getApkPackageName(getOwnerActivity().getApplicationContext()));
        uriBuilder.appendQueryParameter("app_version_code", DeviceUtils.getVersionName(getOwnerActivity().getApplicationContext()));

        uriBuilder.appendQueryParameter("brand", DeviceUtils.getBrand());
        uriBuilder.appendQueryParameter("device_type", DeviceUtils.getDeviceType(getOwnerActivity().getApplicationContext()));
        uriBuilder.appendQueryParameter("phone_ver", DeviceUtils.getOSversion());
        uriBuilder.appendQueryParameter("app_platform", DeviceUtils.getAppPlatform());
        uriBuilder.appendQueryParameter("cpu_arch", DeviceUtils.getCpuArch());

        String url = uriBuilder.toString();

        // 只打印基础地址，避免 token 写入日志
        LogUtils.d("-----加载链接支付链接：" + Global.getInstance().getPayUrl());
        mWebView.loadUrl(url);
        // Zero is a fully transparent colour, so the dialog background shows through the page.
        mWebView.setBackgroundColor(0);
    }

    /**
     * Receives page-load events from SdkWebViewClient and mirrors them in a progress dialog;
     * progress values are ignored.
     */
    private SdkWebCallback loadCallback = new SdkWebCallback() {

        @Override
        public void loading(int progress) {
        }

        @Override
        public void loadStart(String url) {
            // One ProgressDialog serves every load, and the isShowing check keeps a redirect or
            // second load from showing it twice.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getOwnerActivity());
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        public void loadFinish() {
            // The catch also absorbs the NullPointerException raised when a load finishes before
            // any loadStart has created the progress dialog.
            try {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void loadError(String message) {
            // The finally block shows the error message as a toast on every path, including the
            // early return.
            try {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ToastUtils.showToast(getContext(), message, true);
            }


        }
    };

    /**
     * Methods the page calls through the bridge; WebView runs them off the main thread, which is
     * why onCallback posts its work to the view.
     */
    public class PayJsObj {
        @JavascriptInterface
        public void webViewReady(String s) {
            LogUtils.noDebug("[WebviewBase] webViewReady");
            // Calls window.FunctionsObj.openPay on the page with orderInfo as its single string
            // argument.
            onCallback("openPay", orderInfo);
        }

        @JavascriptInterface
        public void close(String s) {
            LogUtils.noDebug("[WebviewBase] close");
            dismiss();

        }

        @JavascriptInterface
        public void payResponse(String msg) {
            LogUtils.noDebug("[WebviewBase] 遍历订单 " + msg);
            try {
                // Expected shape is {"param":{"data":{"use_shot":..,"order_id":..,"pay_url":..}}};
                // a missing use_shot counts as false.
                JSONObject paramObj = new JSONObject(msg);
                JSONObject dataObj = paramObj.optJSONObject("param").optJSONObject("data");
                boolean use_shot = dataObj.optBoolean("use_shot", false);
                String order_id = dataObj.optString("order_id");
                // pay_url is opened in an external app only when use_shot is true, but polling
                // starts in both cases; a missing order_id is polled as an empty string.
                if (use_shot) {
                    String pay_url = dataObj.optString("pay_url", "");
                    gotoPay(pay_url);
                }

                // 轮询订单支付状态
                orderCheck(order_id);
            } catch (JSONException e) {

            }
        }
    }


    /**
     * Opens the URL with ACTION_VIEW only when it starts with one of the listed wallet schemes;
     * any other URL, or a device with no app for the scheme, leaves the dialog as it is.
     */
    public void gotoPay(String wxUrl) {
        // 识别微信、支付宝的支付链接
        if (wxUrl.startsWith("weixin://wap/pay?") || wxUrl.startsWith("alipays:") || wxUrl.startsWith("alipay")) {
            try {
                Intent in = new Intent();
                in.setAction(Intent.ACTION_VIEW);
                in.setData(Uri.parse(wxUrl));
                getContext().startActivity(in);
            } catch (ActivityNotFoundException ex) {

            }
        }
    }


    /**
     * Runs a page-side function with one string argument; JSONObject.quote adds the quotes and
     * escapes the text, so the content a"b arrives as the literal "a\"b".
     */
    private void onCallback(final String func, final String content) {
        if (mWebView == null) {
            return;
        }
        // evaluateJavascript has to run on the WebView's thread, and bridge calls arrive on
        // another thread, so the call is posted to the view.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String callback = "window.FunctionsObj." + func + "(" + JSONObject.quote(content) + ");";
                LogUtils.w("js callback : " + callback);
                mWebView.evaluateJavascript(callback, null);
            }
        });
    }

    // 订单查询在网络线程回调：支付结果回到主线程再通知游戏
    private void payResult(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Passes 1 and the message to the game's global listener.
                GameSdk.getTzInstance().getTZGameGlobalListener().onPayResult(1, msg);
            }
        });
    }

    /**
     * Sends one query and, unless the order is paid, schedules the next one 3 seconds later on the
     * main looper. Each query raises state, so from 0 at most 41 queries run, about two minutes of
     * waiting plus request time, before polling stops without a callback.
     */
    private void orderCheck(final String pfOrderID) {
        if (state > 40) {
            return;
        }
        state++;
        TZHttpManager.getInstance().orderCheck(getContext(), pfOrderID, new TZHttpClient.OpenCallBack() {
            @Override
            public void onFail(int code, String msg) {
                LogUtils.noDebug("onFail----->" + code + "-----------------" + msg);
                // A failed request is retried on the same schedule as an unpaid order.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        orderCheck(pfOrderID);
                    }
                }, 3000);
            }

            @Override
            public void onSuccess(ResponseData responseData) {
                LogUtils.noDebug("responseData.getData()----->" + responseData.getData());
                if (responseData.getStatus() == 200) {
                    // If the body fails to parse, the catch below schedules no further query, so
                    // polling ends there.
                    try {
                        JSONObject jsonObject = new JSONObject(responseData.getData());
                        // Missing fields fall back to 0, so a body without status counts as unpaid
                        // and is retried; order_id falls back to the queried id.
                        int status = jsonObject.optInt("status", 0);
                        int amount = jsonObject.optInt("amount", 0);
                        int report = jsonObject.optInt("report", 0);
                        String orderId = jsonObject.optString("order_id", pfOrderID);
                        if (status == 1) {
                            Log.v("ralvenorSdk", "进行上报" + amount);
                            TZHttpManager.getInstance().sdkLog(getContext(), 844, responseData.getData());
                            if (report == 1) {
                                JSONObject data = new JSONObject();
                                // amount / 100 is integer division: 1999 gives 19 and 600 gives 6.
                                data.put("price", amount / 100);
                                data.put("isTzAdReport", true);
                                data.put("orderId", orderId);
                                // When report is 1 the game receives a JSON string with price,
                                // isTzAdReport and orderId; otherwise it receives the plain text
                                // success.
                                payResult(data.toString());
                            } else {
                                payResult("success");
                            }
                            // The reset lets a later payResponse in the same dialog poll again
                            // with the full budget.
                            state = 0;
                            if (isShowing()) {
                                dismiss();
                            }


                        } else {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    orderCheck(pfOrderID);
                                }
                            }, 3000);

                        }
                    } catch (JSONException e) {
                    }
                } else {
                    // Any status other than 200 is retried like an unpaid order.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            orderCheck(pfOrderID);
                        }
                    }, 3000);
                }
            }
        });

    }


}
