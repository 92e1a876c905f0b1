/*
 * Opens a payment dialog whose input is a JSON string wrapping the caller's order object together
 * with whether the two payment apps are installed and the device's network state. showPayDialog
 * goes through the single shared instance, while buildOrderInfo is static and needs no instance.
 */
package com.ralvenor.channel.ralvenor.module.pay;

import android.app.Activity;
import android.content.Context;

import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.common.utils.NetWorkUtils;
import com.ralvenor.channel.ralvenor.utils.SDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    /**
     * The holder class is initialized only on the first getInstance call, so the instance is
     * created lazily and the JVM's class initialization makes that creation happen once.
     */
    private static class LazyHolder {
        private static final PayManager INSTANCE = new PayManager();
    }

    public static PayManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    public void showPayDialog(Activity activity, JSONObject jsonObject) {
        String orderInfo = PayManager.buildOrderInfo(activity, jsonObject);
        PayDialog dialog = new PayDialog(activity, orderInfo);
        dialog.show();
    }

    private PayManager() {

    }

    public static String buildOrderInfo(Context context, JSONObject jSONObject) {
        JSONObject jsonObject = new JSONObject();
        try {

            JSONObject installObject = new JSONObject();
            // Installed flags are sent as 1 or 0, while isConnected below stays a boolean.
            installObject.put("weixin", AppUtils.isWxInstall(context) ? 1 : 0);
            installObject.put("alipay", AppUtils.isZFBInstall(context) ? 1 : 0);

            JSONObject networkObject = new JSONObject();
            networkObject.put("isConnected", SDKUtils.isNetworkAvailable(context));
            networkObject.put("networkType", NetWorkUtils.getAPNTypeString(context));

            jsonObject.put("order_info", jSONObject);
            jsonObject.put("install", installObject);
            jsonObject.put("network", networkObject);
        } catch (JSONException e1) {
        }
        // If a put throws, the keys added so far are still returned, so an early failure yields
        // "{}".
        return jsonObject.toString();
    }

}
