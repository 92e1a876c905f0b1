package com.ralvenor.common.plugin;

import android.app.Activity;

import com.ralvenor.common.callback.TzCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TapTap 登录 SDK 的替身（stand-in）：TapTap 登录服务不在本构建内。本机默认没有登录的 TapTap 账号，
 * 登录以原因失败（code -1：提示原因）；只有测试自己调用 signIn 登录一个账号后，login 才回调该账号的 kid、mac_key。
 */
public class TapTapSdk {

    private JSONObject account;

    private TapTapSdk() {
    }

    public static TapTapSdk getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final TapTapSdk INSTANCE = new TapTapSdk();
    }

    public void signIn(String kid, String macKey) throws JSONException {
        account = new JSONObject().put("kid", kid).put("mac_key", macKey);
    }

    public void login(Activity activity, TzCallback<String> callback) {
        if (account == null) {
            callback.onFail(-1, "TapTap登录不可用");
            return;
        }
        callback.onSuccess(account.toString());
    }
}
