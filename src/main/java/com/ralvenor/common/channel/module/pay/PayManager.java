/*
 * Wraps a caller's order in a JSON string that also records whether the two wallet apps are
 * installed and the current network state, then opens a PayDialog with that string. The instance
 * is a lazily created singleton, while buildOrderInfo is static and needs no instance.
 */
package com.ralvenor.common.channel.module.pay;

import android.app.Activity;
import android.content.Context;

import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.common.utils.NetWorkUtils;
import com.ralvenor.common.utils.SDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 支付入口
 */
public class PayManager {

	/**
	 * The holder class is loaded only on the first getInstance call, so the instance is created
	 * then.
	 */
	private static class LazyHolder {
		private static final PayManager INSTANCE = new PayManager();
	}

	public static PayManager getInstance() {
		return PayManager.LazyHolder.INSTANCE;
	}

	private PayManager() {

	}

	public void showPayDialog(Activity ctx, JSONObject orderInfo) {
		String orderToJson = buildOrderInfo(ctx, orderInfo);

		PayDialog payDialog = new PayDialog(ctx, orderToJson);
		payDialog.show();
	}

	public static String buildOrderInfo(Context ctx, JSONObject orderInfo) {

		JSONObject json = new JSONObject();
		try {
			// Install flags are stored as 1 or 0, not as booleans.
			JSONObject install = new JSONObject();
			// 微信
			install.put("weixin", AppUtils.isWxInstall(ctx) ? 1 : 0);
			// 支付宝
			install.put("alipay", AppUtils.isZFBInstall(ctx) ? 1 : 0);

			JSONObject network = new JSONObject();
			network.put("isConnected", SDKUtils.isNetworkAvailable(ctx));
			network.put("networkType", NetWorkUtils.getAPNTypeString(ctx));

			json.put("order_info", orderInfo);
			json.put("install", install);
			json.put("network", network);
		} catch (JSONException e) {
		}
		// If any put throws, the keys added before it are still serialized and returned.
		return json.toString();
	}
}
