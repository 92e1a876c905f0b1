/*
 * Defines the contract each distribution channel implements so the rest of the SDK can drive it in
 * one way: setup, login, logout, payment, role reporting, exit dialogs, and forwarding of Activity
 * and Application lifecycle and result callbacks. Abstract methods must be written by every
 * implementation. Default methods give a no-op or a fixed fallback value, so a channel only
 * overrides the features it actually supports. Implementations keep their own state, because the
 * interface holds none.
 */
package com.ralvenor.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralvenor.common.callback.TZGameGlobalListener;
import com.ralvenor.common.callback.TzCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道接口
 */

public interface ChannelApi {
    /**
     * Takes a free-form parameter map and a global listener that the implementation keeps for
     * reporting results back, so init has to come before other calls that depend on that listener.
     */
    void init(Activity activity, HashMap<String, Object> params, TZGameGlobalListener globalListener);

    void login(Activity activity);

    void pay(Activity activity, String productId);

    /**
     * Channels that do not create orders return an empty string rather than null.
     */
    default String createOrder(Activity activity) {
        return "";
    }

    String getValue(String key);

    void reportLoginResult(String args);

    // 切换账号（退出登录）
    void logout(Activity activity);

    void openCustomerService(String args);

    default void openUserCenter(Activity activity) {
    }

    void onCreate(Activity activity, Bundle savedInstanceState);

    void applicationOnCreate(Context context);

    default void attachBaseContext(Application application, Context base) {
    }

    /**
     * Two overloads exist, and both are no-ops by default; an implementation overrides whichever
     * one its host forwards to.
     */
    default void onConfigurationChanged(Configuration newConfig) {
    }

    default void onConfigurationChanged(Context context, Configuration configuration) {
    }

    default void onTrimMemory(Context context, int level) {
    }

    default void onTerminate(Context context) {
    }

    default void onLowMemory(Context context) {
    }

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRestart(Activity activity);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void createRole(Map<String, Object> hashMap);

    void enterGame(Map<String, Object> hashMap);

    void roleUpGrade(Map<String, Object> hashMap);

    default void onSaveInstanceState(Bundle savedInstanceState) {
    }

    default void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    void showExitGameDialog(Activity activity);

    /**
     * Abstract, so every implementation must decide whether it supplies its own exit dialog; there
     * is no default answer.
     */
    boolean hasExitGameDialog();

    default void showRefundPage(Activity activity) {
    }

    /**
     * 客服中心
     * 部分渠道自己实现
     *
     * @param activity
     */
    default void showCustomerService(Activity activity) {

    }

    void tzEvent(String eventName);

    /**
     * Returns false unless a channel overrides it to claim the logout flow.
     */
    default boolean interceptsLogout() {
        return false;
    }

    default void showPopupDialog(Activity activity, int code) {
    }

    default void realNameSuccess() {

    }

    /**
     * By default the callback still completes, with an empty string, so a caller waiting on it is
     * not left hanging; a null callback makes this a no-op.
     */
    default void getTransferInfo(final Context context, String orderId, String path,
                                 String envVersion, final TzCallback<String> callback) {
        if (callback != null) {
            callback.onSuccess("");
        }
    }

    /**
     * 中转接口
     */
    default void getTransferInfo(final Context context, String orderId, String path,
                                 String envVersion, final WebView webView,String callBackFun) {

    }

    default void showTpp(Activity activity, TzCallback<String> callback) {
    }

    default void openGMStore(Activity activity, int gainStatus, TzCallback<String> callback) {
    }

    /**
     * Returns the text of an empty JSON array instead of an empty string, so a caller that parses
     * the result as an array gets zero products.
     */
    default String getAllProductsInfo() {
        return "[]";
    }

    default void trackEvent(String eventName, String data) {
    }

    default void openAlbumAndUpload(Activity activity, JSONObject serverData, WebView webview, String attrId) {
    }

    default void setGameLoadMode(Context context, int mode) {

    }

    /**
     * Returns an empty string unless a channel overrides it.
     */
    default String getYxCfg(){
        return "";
    }
}
