/*
 * Wraps a caller's order JSON together with device facts into one JSON string, then hands that
 * string to a new PayDialog and shows it at once. The device facts are whether WeChat and Alipay
 * are installed, plus network connectivity and type. The manager holds no state. The singleton is
 * created lazily on the first getInstance call through the holder class.
 */
package com.ralvenor.common.juhesdk.module.pay;

import android.app.Activity;
import android.content.Context;

import com.ralvenor.common.utils.NetWorkUtils;
import com.ralvenor.common.juhesdk.utils.SDKUtils;
import com.ralvenor.common.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    public static PayManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * JVM class initialization runs this only on first access and only once, so the instance is
     * created lazily and thread-safely.
     */
    private static class LazyHolder {
        private static final PayManager INSTANCE = new PayManager();
    }

    private PayManager() {
    }

    /**
     * Each call builds a fresh dialog. The activity serves both as the context for the device
     * checks and as the dialog's owner.
     */
    public void showPayDialog(Activity activity, JSONObject param) {
        String orderInfo = buildOrderInfo(activity, param);
        PayDialog mDialog = new PayDialog(activity, orderInfo);
        mDialog.show();
    }

    /**
     * 封装orderInfo参数
     * @param orderInfo 订单参数
     */
    public static String buildOrderInfo(Context context, JSONObject orderInfo) {
        // The result has the shape
        // {"order_info":{...},"install":{"weixin":1,"alipay":0},"network":{"isConnected":true,"networkType":"..."}}.
        // Install flags are encoded as 1 or 0, while connectivity stays a boolean.
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject install = new JSONObject();
            install.put("weixin", AppUtils.isWxInstall(context) ? 1 : 0);
            install.put("alipay", AppUtils.isZFBInstall(context) ? 1 : 0);

            JSONObject network = new JSONObject();
            network.put("isConnected", SDKUtils.isNetworkAvailable(context));
            network.put("networkType", NetWorkUtils.getAPNTypeString(context));

            jsonObject.put("order_info", orderInfo);
            jsonObject.put("install", install);
            jsonObject.put("network", network);
        } catch (JSONException e) {

        }

        return jsonObject.toString();
    }

}
