/*
 * Shows a payment page in a WebView and links it to native wallet apps and order polling.
 * initWebView loads the pay URL with user, app and device details as query parameters and exposes
 * PayJsObj to the page. When the page calls webViewReady, the order info from the constructor is
 * pushed back through onCallback. A payResponse message can launch a WeChat or Alipay URL through
 * gotoPay and then starts orderCheck, which repeats every 3 seconds on the main looper until the
 * server reports payment or the shared counter runs out. On a reported payment the game's global
 * listener gets the result and the dialog closes, while loadCallback shows and hides a progress
 * dialog as pages load.
 */
package com.ralvenor.common.juhesdk.module.pay;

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

import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZHttpManager;
import com.ralvenor.common.base.http.client.TZHttpClient;
import com.ralvenor.common.channel.dialog.ProgressDialog;
import com.ralvenor.common.juhesdk.GameSdk;
import com.ralvenor.common.juhesdk.base.view.BaseDialog;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.channel.ralvenor.module.webview.SdkWebCallback;
import com.ralvenor.channel.ralvenor.module.webview.SdkWebViewClient;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.juhesdk.utils.ToastUtils;
import com.ralvenor.common.utils.LayoutUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialog extends BaseDialog {
    private View mRootView;
    private WebView mWebView;

    private ProgressDialog mProgressDialog;

    /**
     * Order parameters from the caller, sent to the page as the argument of openPay once the page
     * reports it is ready.
     */
    private String orderInfo;

    public PayDialog(Activity activity, String param) {
        super(activity);
        this.orderInfo = param;

        mRootView = LayoutInflater.from(tzContext).inflate(LayoutUtil.getIdByName("tzjh_pay_layout", "layout", tzContext), null);
        setContentView(mRootView);

        mWebView = mRootView.findViewById(LayoutUtil.getIdByName("pay_webview", "id", tzContext));
        initWebView(mWebView);
    }

    private void initWebView(WebView webView) {

        WebSettings webSettings = webView.getSettings();
        // JavaScript has to be on for the page to run and to reach the bridge registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);

        // 开启 DOM storage
        webSettings.setDomStorageEnabled(true);

        // 不使用单独的图层
        webView.setLayerType(View.LAYER_TYPE_NONE, null);

        // The page reaches this object as window.WebViewJavascriptBridge, and only the methods
        // marked @JavascriptInterface are callable.
        webView.addJavascriptInterface(new PayJsObj(), "WebViewJavascriptBridge");
        // loadCallback is a field initializer, so it is already set when the constructor calls
        // this method.
        webView.setWebViewClient(new SdkWebViewClient(getContext(), loadCallback));

        Uri.Builder builder = Uri.parse(Global.getInstance().getPayUrl()).buildUpon();
        // The "v" timestamp gives every load a different URL; the remaining parameters pass
        // session and device details to the page.
        builder.appendQueryParameter("v", String.valueOf(System.currentTimeMillis()))
                .appendQueryParameter("client_type", "android")
                .appendQueryParameter("client_only", DeviceUtils.getUUID(getOwnerActivity().getApplicationContext()))
                .appendQueryParameter("user_id", Global.getInstance().getUserID())
                .appendQueryParameter("app_id", SDKDataConfig.getTzAppid(getContext()))
                .appendQueryParameter("token", Global.getInstance().getToken())
                .appendQueryParameter("phone_model", DeviceUtils.getModel())
                .appendQueryParameter("system_version", DeviceUtils.getOSversion())
                .appendQueryParameter("phone_brand", DeviceUtils.getBrand())
                .appendQueryParameter("mac_address", DeviceUtils.getMacAddress())
                .appendQueryParameter("wifi_flag", "")
                .appendQueryParameter("package_name", DeviceUtils.getApkPackageName(getOwnerActivity().getApplicationContext()))
                .appendQueryParameter("app_version_code", DeviceUtils.getVersionName(getOwnerActivity().getApplicationContext()))
                .appendQueryParameter("channel_id", SDKDataConfig.getTzChannelid(getContext()))
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("brand", DeviceUtils.getBrand())
                .appendQueryParameter("device_type", DeviceUtils.getDeviceType(getContext()))
                .appendQueryParameter("phone_ver", DeviceUtils.getOSversion())
                .appendQueryParameter("app_platform", DeviceUtils.getAppPlatform())
                .appendQueryParameter("cpu_arch", DeviceUtils.getCpuArch())
                .appendQueryParameter("lang", DeviceUtils.getLanguage());

        String url = builder.toString();
        // 只记录基础地址, 完整链接中带有 token
        LogUtils.d("-----加载链接支付链接：" + Global.getInstance().getPayUrl());
        mWebView.loadUrl(url);

        // Color 0 is fully transparent ARGB, so the dialog shows through the page's blank areas.
        mWebView.setBackgroundColor(0);
    }

    public class PayJsObj {

        /**
         * The data argument is ignored; readiness is the only signal used, and it is answered with
         * openPay.
         */
        @JavascriptInterface
        public void webViewReady(final String data) {
            LogUtils.noDebug("[WebviewBase]" + " webViewReady");
            onCallback("openPay", orderInfo);
        }

        @JavascriptInterface
        public void close(final String data) {
            LogUtils.noDebug("[WebviewBase]" + " close");
            dismiss();
        }

        /**
         * Expects
         * {"param":{"type":..,"data":{"pf_order_id":..,"pay_param":{"use_shot":..,"url"/"andurl":..}}}};
         * if param, data or pay_param is missing, it logs and returns before any polling starts.
         */
        @JavascriptInterface
        public void payResponse(final String data) {
            LogUtils.noDebug("[WebviewBase]" + " 遍历订单 " + data);

            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject paramJson = jsonObject.optJSONObject("param");
                if (paramJson == null) {
                    LogUtils.e("paramJson is null");
                    return;
                }
                String type = paramJson.optString("type", "");
                JSONObject dataJson = paramJson.optJSONObject("data");
                if (dataJson == null) {
                    LogUtils.e("data is null");
                    return;
                }
                String pf_order_id = dataJson.optString("pf_order_id");
                JSONObject payData = dataJson.optJSONObject("pay_param");
                if (payData == null) {
                    LogUtils.e("payData is null");
                    return;
                }
                // A missing use_shot counts as 1; any other value skips the app launch but still
                // starts polling.
                int use_shot = payData.optInt("use_shot", 1);
                if (use_shot == 1) {
                    // use_shot == 1 直接拉起微信或支付宝
                    String payUrl = "";
                    // A type other than "weixin" or "alipay" leaves the URL empty, and gotoPay
                    // ignores it because it matches no prefix.
                    if (type.equals("weixin")) {
                        payUrl = payData.optString("url", "");
                    } else if (type.equals("alipay")) {
                        payUrl = payData.optString("andurl", "");
                    }
                    gotoPay(payUrl);
                }
                // Polling starts whether or not a wallet app was opened.
                orderCheck(pf_order_id);
            } catch (JSONException e) {
                LogUtils.e("JSON解析异常: " + e.getMessage());
            }
        }
    }

    /**
     * 拉起微信或支付宝支付
     */
    public void gotoPay(String url) {
        // Only wallet schemes are launched; http links and empty strings are ignored, so callers
        // must pass a non-null URL.
        if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays:") || url.startsWith("alipay")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // If no installed app handles the scheme, the ActivityNotFoundException is
                // swallowed and polling still goes on.
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException ex) {
            }
        }
    }

    private SdkWebCallback loadCallback = new SdkWebCallback() {
        @Override
        public void loadStart(String url) {
            // The progress dialog is created once and reused, and the isShowing check stops
            // repeated loadStart calls, such as on redirects, from showing it twice.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getOwnerActivity());
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        public void loading(int p) {

        }

        @Override
        public void loadFinish() {
            try {
                // A finish without a prior loadStart leaves mProgressDialog null; the resulting
                // exception is caught and printed.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loadError(String msg) {
            try {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Sitting in finally, the error toast appears even if hiding the progress dialog
                // throws.
                ToastUtils.showToast(getContext(), msg, true);
            }
        }
    };

    /**
     * Java调用JavaScript
     */
    private void onCallback(final String method, final String param) {
        if (mWebView == null) {
            return;
        }
        // Posting moves the call onto the WebView's UI thread, which evaluateJavascript needs,
        // because callers like webViewReady run on the JavaScript bridge thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // 参数按 JS 字符串字面量转义
                String call = "window.FunctionsObj." + method + "(" + JSONObject.quote(param) + ");";
                LogUtils.w("js callback : " + call);
                mWebView.evaluateJavascript(call, null);
            }
        });
    }

    /**
     * Poll counter shared by every order this dialog checks; it is reset only after a reported
     * payment.
     */
    private int state = 0;

    /**
     * 检验订单状态
     */
    private void orderCheck(final String pf_order_id) {
        // The counter is checked before it is incremented, so calls with state 0 through 40 go
        // out, which is 41 requests; after that, later calls return at once.
        if (state > 40) {
            return;
        }
        state++;
        TZHttpManager.getInstance().orderCheck(getContext(), pf_order_id, new TZHttpClient.OpenCallBack() {
            @Override
            public void onFail(int code, String message) {
                LogUtils.noDebug("onFail----->" + code + "-----------------" + message);
                // A failed request is retried after 3000 ms on the main looper, using one more
                // count.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        orderCheck(pf_order_id);
                    }
                },3000);
            }

            @Override
            public void onSuccess(ResponseData responseData) {
                LogUtils.noDebug("responseData.getData()----->" + responseData.getData());
                if (responseData.getStatus() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseData.getData());
                        int status = jsonObject.optInt("status", 0);
                        int price = jsonObject.optInt("price", 0); //元
                        int is_report = jsonObject.optInt("is_report", 0);
                        // A status above 0 means paid; 0 or a missing status falls through to the
                        // retry branch.
                        if (status > 0) {
                            Log.v("juheSdk", "进行上报:" + price + "元");
                            // order_id falls back to pf_order_id and is written back, so the
                            // logged JSON always carries an order id.
                            String order_id = jsonObject.optString("order_id", pf_order_id);
                            jsonObject.put("order_id", order_id);
                            TZHttpManager.getInstance().sdkLog(getContext(), 3200, jsonObject.toString());
                            // is_report 1 sends a JSON payload with price, flag and order id;
                            // otherwise only "success" is sent, and without a listener nothing is
                            // sent.
                            if (is_report == 1) {
                                JSONObject jo = new JSONObject();
                                jo.put("price", price);
                                jo.put("isTzAdReport", true);
                                jo.put("orderId", order_id);
                                if (GameSdk.getInstance().getTZGameGlobalListener() != null) {
                                    GameSdk.getInstance().getTZGameGlobalListener().onPayResult(1, jo.toString());
                                }
                            } else {
                                if (GameSdk.getInstance().getTZGameGlobalListener() != null) {
                                    GameSdk.getInstance().getTZGameGlobalListener().onPayResult(1, "success");
                                }
                            }
                            // Resetting gives the next order the full 41 attempts.
                            state = 0;
                            //处理界面
                            if (isShowing()) {
                                dismiss();
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    orderCheck(pf_order_id);
                                }
                            },3000);
                        }
                    } catch (JSONException ex) {

                    }
                }else {
                    // Any HTTP status other than 200 is retried the same way as a failure.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            orderCheck(pf_order_id);
                        }
                    },3000);
                }
            }
        });
    }
}
