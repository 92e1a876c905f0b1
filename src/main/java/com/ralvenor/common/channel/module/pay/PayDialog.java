/*
 * Hosts a web payment page in a WebView inside a dialog and connects that page to native code. The
 * constructor inflates the layout, and initWebView loads the pay URL with user, app and device
 * query parameters and registers PayJsObj under "WebViewJavascriptBridge". When the page calls
 * webViewReady, the order info is pushed back through onCallback. payResponse may open an external
 * payment URL through gotoPay and then starts orderCheck, which polls the server every 3 seconds
 * until it reports the order paid or the attempt counter passes its limit. The counter state is
 * shared by payResponse and the polling callbacks, and loadCallback shows and hides a progress
 * dialog around page loads.
 */
package com.ralvenor.common.channel.module.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.client.TZHttpClient;
import com.ralvenor.common.base.view.BaseDialog;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.channel.TestGameSdk;
import com.ralvenor.common.channel.dialog.ProgressDialog;
import com.ralvenor.channel.ralvenor.module.webview.SdkWebCallback;
import com.ralvenor.channel.ralvenor.module.webview.SdkWebViewClient;
import com.ralvenor.common.utils.DeviceUtils;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.utils.MacAddressUtil;
import com.ralvenor.common.utils.MetadataHelper;
import com.ralvenor.common.utils.SDKUtils;
import com.ralvenor.common.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 支付页面
 */
public class PayDialog extends BaseDialog {

	private View mRootView;
	private WebView mWebView;
	/**
	 * Raw order string handed unchanged to the page through the openPay callback.
	 */
	private String orderInfo;
	private ProgressDialog mProgressDialog;

	public PayDialog(Activity activity, String orderInfo) {
		super(activity);
		this.orderInfo = orderInfo;
		mRootView = LayoutInflater.from(getContext()).inflate(LayoutUtil.getIdByName("tzcomm_test_pay_layout", "layout", getContext()), null);
		setContentView(mRootView);

		mWebView = mRootView.findViewById(LayoutUtil.getIdByName("pay_webview", "id", getContext()));
		// Loading starts inside the constructor, and initWebView reads getOwnerActivity(), so the
		// owner activity must already be set at this point.
		initWebView(mWebView);
	}

	private void initWebView(WebView mWebView) {
		// WebView加载web资源
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript must be on for the page and for the bridge calls into PayJsObj.
		webSettings.setJavaScriptEnabled(true);
		// 不支持缩放
		webSettings.setSupportZoom(false);
		// 支持 localStorage 和 sessionStorage
		webSettings.setDomStorageEnabled(true);
		mWebView.setLayerType(View.LAYER_TYPE_NONE, null);

		// The @JavascriptInterface methods of PayJsObj become callable from page scripts as
		// window.WebViewJavascriptBridge.
		mWebView.addJavascriptInterface(new PayJsObj(), "WebViewJavascriptBridge");

		// Page load events go to loadCallback, which drives the progress dialog.
		mWebView.setWebViewClient(new SdkWebViewClient(getContext(), loadCallback));

		//设置url和params
		Uri.Builder urlBuilder = Uri.parse(Global.getInstance().getPayUrl()).buildUpon();
		// The current millisecond timestamp makes the URL differ on every open.
		urlBuilder.appendQueryParameter("v", String.valueOf(System.currentTimeMillis()));
		urlBuilder.appendQueryParameter("client_type", "android");
		urlBuilder.appendQueryParameter("client_only", DeviceUtils.getUUID(getOwnerActivity().getApplicationContext()));
		urlBuilder.appendQueryParameter("user_id", Global.getInstance().getUserID());
		urlBuilder.appendQueryParameter("app_id", MetadataHelper.getMetadataByName(getOwnerActivity().getApplicationContext(), "TZ_APP_ID"));
		urlBuilder.appendQueryParameter("channel_id", SDKDataConfig.getTzChannelid(getOwnerActivity().getApplicationContext()));
		urlBuilder.appendQueryParameter("token",Global.getInstance().getToken());
		urlBuilder.appendQueryParameter("phone_model", DeviceUtils.getModel());
		urlBuilder.appendQueryParameter("system_version",DeviceUtils.getOSversion());
		urlBuilder.appendQueryParameter("phone_brand", DeviceUtils.getBrand());
		urlBuilder.appendQueryParameter("mac_address",MacAddressUtil.getMacAddress());
		// wifi_flag is always sent with an empty value.
		urlBuilder.appendQueryParameter("wifi_flag", "");
		urlBuilder.appendQueryParameter("package_name", DeviceUtils.getApkPackageName(getOwnerActivity().getApplicationContext()));
		urlBuilder.appendQueryParameter("app_version_code", DeviceUtils.getVersionName(getOwnerActivity().getApplicationContext()));
		urlBuilder.appendQueryParameter("brand", DeviceUtils.getBrand());
		urlBuilder.appendQueryParameter("device_type", DeviceUtils.getDeviceType(getOwnerActivity().getApplicationContext()));
		urlBuilder.appendQueryParameter("phone_ver", DeviceUtils.getOSversion());
		urlBuilder.appendQueryParameter("app_platform", DeviceUtils.getAppPlatform());
		urlBuilder.appendQueryParameter("cpu_arch", DeviceUtils.getCpuArch());
		urlBuilder.appendQueryParameter("lang", DeviceUtils.getLanguage());
		// Uri.Builder percent-encodes each parameter value as it builds the string.
		String urlString = urlBuilder.toString();
		LogUtils.d("-----加载链接支付链接："+urlString);
		mWebView.loadUrl(urlString);
		// Colour 0 is fully transparent, so the dialog background shows through the page.
		mWebView.setBackgroundColor(0);
	}

	//尝试支付
	public void gotoPay(String payUrl) {
		//校验微信和支付宝
		if (payUrl.startsWith("weixin://wap/pay?") || payUrl.startsWith("alipays:")
				|| payUrl.startsWith("alipay")
			) {
			// Reached only for URLs with the listed prefixes; any other payUrl, including an empty
			// one, is ignored. The "alipay" prefix also matches anything that starts with
			// "alipays:".
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(payUrl));
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// Shown when no installed app can handle the payment URL.
				ToastUtils.showToast(getContext(), "未安装可完成支付的应用", true);
			}
		}
	}

	/**
	 * Calls a function on window.FunctionsObj in the page; it does nothing once there is no
	 * WebView.
	 */
	private void onCallback(final String method, final String data) {
		if (mWebView == null) {
			return;
		}
		// Bridge methods run off the UI thread, so the script is posted to the WebView's thread
		// before evaluateJavascript.
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				// 参数以转义后的 JS 字符串字面量传入
				String script = "window.FunctionsObj." + method + "(" + JSONObject.quote(data) + ");";

				// The data is quoted as a JS string literal. Example: method "openPay" and data
				// {"a":1} give window.FunctionsObj.openPay("{\"a\":1}");.
				LogUtils.w("js callback : " + script);
				mWebView.evaluateJavascript(script, null);
			}
		});
	}

	public class PayJsObj {

		@JavascriptInterface
		public void webViewReady(String json) {
			LogUtils.noDebug("[WebviewBase] " + "webViewReady");
			// Once the page reports ready, the order info is sent back through openPay.
			onCallback("openPay", orderInfo);
		}
		@JavascriptInterface
		public void close(String json) {
			LogUtils.noDebug("[WebviewBase] " + "close");
			dismiss();
		}

		@JavascriptInterface
		public void payResponse(String json) {
			LogUtils.noDebug("[WebviewBase] " + 	"遍历订单 "+json);
			try {
				// The expected shape is {"param":{"data":{...}}}; a JSON parse error is swallowed,
				// and then no polling starts.
				JSONObject jsonObject = new JSONObject(json);
				JSONObject paramObject = jsonObject.optJSONObject("param");
				JSONObject dataObject = paramObject.optJSONObject("data");
				String pfOrderID = "";
				JSONObject payPars = dataObject.optJSONObject("pay_param");
				// With pay_param: use_shot is an int (1 opens andurl) and the id comes from
				// pf_order_id. Without it: use_shot is a boolean, pay_url is opened and the id
				// comes from order_id.
				if(payPars != null){

					int use_shot = payPars.optInt("use_shot", 0);
					pfOrderID = dataObject.optString("pf_order_id");

					if(use_shot == 1){//直接唤醒

						String payurl = payPars.optString("andurl","");
						gotoPay(payurl);
					}
				}else{
					boolean useShot = dataObject.optBoolean("use_shot", false);
					pfOrderID = dataObject.optString("order_id");
					if(useShot){//直接唤醒
						String payurl = dataObject.optString("pay_url","");
						gotoPay(payurl);
					}
				}

				// Polling starts only when an order id was found; resetting state gives the new
				// order the full attempt budget.
				if(!TextUtils.isEmpty(pfOrderID)){
					state = 0;//新订单重新计数
					orderCheck(pfOrderID);//做轮询
				}
			} catch (JSONException e) {

			}
		}

	}

	/**
	 * Poll attempt counter, volatile because bridge threads and main-looper callbacks both touch
	 * it.
	 */
	private volatile int state = 0;

	private void orderCheck(final String pfOrderID) {
		// state is incremented before each request, so calls run while it is 0 through 40. That is
		// 41 requests about 3 seconds apart; the next call sees 41 and stops.
		if(state > 40){//大于120秒
			return;
		}
		state ++;
		Map<String, String> parameters = new HashMap<>();
		parameters.put("pf_order_id", pfOrderID);
		// GET to the SDK base URL plus /ralvenor/order/check with the order id; its callbacks
		// decide whether to poll again.
		TZHttpClient.getInstance().get(getContext(), SDKUtils.getSDKURL(getContext()) + "/ralvenor/order/check", parameters, new TZHttpClient.OpenCallBack() {
			@Override
			public void onFail(int resultCode, String msg) {
				// A failed request is retried after 3000 ms on the main looper, and the retry
				// counts toward the limit.
				LogUtils.noDebug("onFail----->" + resultCode + "-----------------" + msg);
				//轮询
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						orderCheck(pfOrderID);
					}
				}, 3000L);
			}

			@Override
			public void onSuccess(ResponseData responseData) {
				LogUtils.noDebug("responseData.getData()----->" + responseData.getData());
				// Only HTTP-level status 200 is parsed; a status of 1 inside the data means paid,
				// and any other value schedules another poll.
				if (responseData.getStatus() == 200) {
					try {
						// A data body that fails to parse ends polling, because no retry is
						// scheduled in that path.
						JSONObject json = new JSONObject(responseData.getData());
						int paystatus = json.optInt("status", 0);
						int amount = json.optInt("amount", 0);
						if (paystatus == 1) {
							LogUtils.noDebug("orderCheck----->支付成功:" + amount);
							// Payment success goes to the cached global listener as code 1 with
							// "success"; the counter is reset and the dialog closes if it is still
							// showing.
							TestGameSdk.getInstance().getCacheGlobalListener().onPayResult(1, "success");
							state = 0;
							if(isShowing()){
								dismiss();
							}
						} else {
							//轮询
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									orderCheck(pfOrderID);
								}
							}, 3000L);
						}
					} catch (JSONException e) {

					}
				} else {
					//轮询
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							orderCheck(pfOrderID);
						}
					}, 3000L);
				}
			}
		});
    }

	/**
	 * web页面加载状态
	 */
	private SdkWebCallback loadCallback = new SdkWebCallback() {
		@Override
		public void loadStart(String url) {
			// The progress dialog is created on the first load start and reused for later loads.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(getOwnerActivity());
			}
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		public void loadFinish() {
			try {
				// The try also catches the NullPointerException thrown if loading finishes before
				// any loadStart created the dialog.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void loading(int i) {

		}

		@Override
		public void loadError(String s) {
			try {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				// In finally, so the error text is toasted even if dismissing the progress dialog
				// throws.
				ToastUtils.showToast(getContext(), s, true);
			}
		}
	};

}
