/*
 * A singleton channel adapter that puts init, login, logout and pay behind the ChannelApi
 * interface and hands the work to InitManager, LoginManager and PayManager. init stores a global
 * listener, and the init callbacks record success in a static flag that login checks before it
 * proceeds. Session state lives in Global: logout clears it, and pay reads its login flag before
 * it parses the payment JSON. applicationOnCreate keeps the Application context, and the other
 * hooks do nothing.
 */
package com.ralvenor.common.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.api.ChannelApi;
import com.ralvenor.common.callback.TZGameGlobalListener;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.channel.module.init.InitManager;
import com.ralvenor.common.channel.module.login.LoginManager;
import com.ralvenor.common.channel.module.pay.PayManager;
import com.ralvenor.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TestGameSdk implements ChannelApi {

    /**
     * Written only by the init callbacks and read by login, so a call to login before init
     * succeeds is dropped.
     */
    private static boolean isInit=false; //判断SDK是否初始化

    /**
     * Stays null until applicationOnCreate runs, and getAppCtx returns whatever it holds at that
     * moment.
     */
    private Context mAppCtx; //Application上下文



    /**
     * The JVM creates INSTANCE when LazyHolder is first loaded, which is the first getInstance
     * call, and class initialization makes sure only one instance is built.
     */
    private static class LazyHolder {
        private static final TestGameSdk INSTANCE = new TestGameSdk();
    }

    public static TestGameSdk getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * This field is public and static, so every caller shares it, and each init call replaces the
     * previous value.
     */
    public static TZGameGlobalListener cacheGlobalListener = null;

    private TestGameSdk() {
    }

    public TZGameGlobalListener getCacheGlobalListener() {
        return cacheGlobalListener;
    }

    public Context getAppCtx() {
        return mAppCtx;
    }




    //接口调用
    @Override
    public void init(Activity act, HashMap<String, Object> params, TZGameGlobalListener cacheGlobalListener) {
        // This is assigned before InitManager is called because both callbacks read the static
        // field when they fire, so a later init call also redirects any callback still pending.
        TestGameSdk.cacheGlobalListener = cacheGlobalListener;

        InitManager.getInstance().init(act, params, new TzCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                // On success, code 1 is reported to the listener.
                isInit=true;
                if (TestGameSdk.cacheGlobalListener != null) {
                    TestGameSdk.cacheGlobalListener.onInitResult(1, msg);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // A failure clears the flag even if an earlier init succeeded, and code 0 is
                // reported.
                isInit=false;
                if (TestGameSdk.cacheGlobalListener != null) {
                    TestGameSdk.cacheGlobalListener.onInitResult(0, msg);
                }
            }
        });
    }

    @Override
    public void login(Activity act) {
        if(isInit){
            LoginManager.getInstance().login(act);
        }else {
            // Only a log line is written, and the listener receives no login result.
            LogUtils.e("SDK未初始化");
        }

    }

    @Override
    public void logout(Activity act) {
        // The session fields are reset whether or not anyone is logged in, so a later pay is
        // refused until the login flag is set again.
        Global.getInstance().setUserID("");
        Global.getInstance().setToken("");
        Global.getInstance().setIsLogin(false);
        Global.getInstance().setRegSdkId(0);
        if (cacheGlobalListener!=null){
            cacheGlobalListener.onLogOut();  //通知登出回调
        }
    }

    @Override
    public void pay(Activity act, String payInfo) {
        // When not logged in, pay logs and returns, and the listener is not called.
        if (!Global.getInstance().isLogin()){
            LogUtils.e("请先登录");
            return;
        }

        try {
            // For example, {"pay_param":{"url":"u","params":{...}}} stores "u" and passes the
            // params object on. A missing pay_param throws and is only logged, a missing url
            // stores "", and a missing params passes null to showPayDialog.
            JSONObject payInfoObj = new JSONObject(payInfo).getJSONObject("pay_param");
            String payUrl = payInfoObj.optString("url","");
            Global.getInstance().setPayUrl(payUrl);
            JSONObject payData = payInfoObj.optJSONObject("params");
            PayManager.getInstance().showPayDialog(act, payData);
        }catch (JSONException e){
            LogUtils.e(e.getMessage());
        }

    }

    @Override
    public void enterGame(Map<String, Object> info) {
    }

    @Override
    public void roleUpGrade(Map<String, Object> info) {
    }

    @Override
    public void createRole(Map<String, Object> info) {
    }

    @Override
    public void showExitGameDialog(Activity activity) {
    }

    @Override
    public boolean hasExitGameDialog() {
        // This adapter reports no exit dialog, and showExitGameDialog does nothing.
        return false;
    }


    @Override
    public String getValue(String key) {
        // The same empty string is returned for every key.
        return "";
    }

    @Override
    public void tzEvent(String eventName) {

    }


    /* Override生命周期方法 */

    @Override
    public void applicationOnCreate(Context context) {
        mAppCtx = context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    @Override
    public void reportLoginResult(String result) {

    }

    @Override
    public void openCustomerService(String uid) {

    }
}
