package com.ralvenor.channel.ralvenor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.ralvenor.channel.ralvenor.base.config.SDKDataConfig;
import com.ralvenor.channel.ralvenor.module.common.PermissionManager;
import com.ralvenor.channel.ralvenor.module.common.PermissionTipsDialog;
import com.ralvenor.channel.ralvenor.module.pay.PayDialog;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.utils.LayoutUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.Await;
import server.Host;
import server.JuheEndpoints;

import static server.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RalvenorPayTest {

    @Test
    public void cashierGetsOrderOpensPayAppPollsUnpaidOrderUntilItStopsAndReportsPaidOne() throws Exception {
        Shell shell = new Shell();
        shell.smsLogin(shell.page("gameLogin"), "13800000031");
        String cashier = JuheEndpoints.config().getJSONObject("channel_info").getString("zfdz");

        WebView page = cashierPage(shell);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(cashier + "?"));
        String orderId = openPay(page);
        int checks = shell.server.requests("/api/order/check").size();
        payResponse(page, "weixin://wap/pay?prepayid=wx1", orderId);
        assertEquals("weixin://wap/pay?prepayid=wx1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        for (int i = 1; i <= 43; i++) {
            int polls = Math.min(checks + i, checks + 41);
            advanceUntil(() -> shell.server.requests("/api/order/check").size() >= polls);
        }
        assertEquals(checks + 41, shell.server.requests("/api/order/check").size());
        Dialog unpaid = ShadowDialog.getLatestDialog();
        bridge(page, "close", "{}");
        Await.until(() -> !unpaid.isShowing());

        WebView second = cashierPage(shell);
        String paidId = openPay(second);
        payResponse(second, "alipays://platformapi/startapp?appId=20000067", paidId);
        Intent alipay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertTrue(alipay.getDataString().startsWith("alipays:"));
        int toasts = ShadowToast.shownToastCount();
        shell.server.markPaid(paidId, true);
        advanceUntil(() -> ShadowToast.shownToastCount() > toasts && payResult(shell) != null);
        JSONObject paid = new JSONObject(payResult(shell).get("ext"));
        assertEquals(6, paid.getInt("price"));
        assertTrue(paid.getBoolean("isTzAdReport"));
        assertEquals(paidId, paid.getString("orderId"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The shell logs each pay result the SDK reports (sdkLog 2009 with the result as ext). */
    private static Map<String, String> payResult(Shell shell) {
        return shell.server.requests("/log/button/click").stream()
                .filter(log -> "android_unify_2009".equals(log.get("button_id"))).findFirst().orElse(null);
    }

    @Test
    public void initAsksEachMissingPermissionWithItsTipThenReportsAllGrantedOrARefusal() throws Exception {
        Shell shell = new Shell(false);
        answer(shell, Host.PERMISSIONS[0], "存储权限：用于保存游戏资源和截图", true);
        answer(shell, Host.PERMISSIONS[1], "读取设备信息：用于识别设备、保障账号安全", true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(SDKDataConfig.getIsPermissionResult(shell.activity));

        Shell again = new Shell(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Host.PERMISSIONS[0]);
        answer(again, Host.PERMISSIONS[1], "读取设备信息：用于识别设备、保障账号安全", false);
        assertFalse(SDKDataConfig.getIsPermissionResult(again.activity));
    }

    @Test
    public void aGrantEarlierInTheRequestCountsAndANewActivityAsksWithItsOwnTip() {
        Host.freshSdk();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Host.PERMISSIONS);
        List<Boolean> results = new ArrayList<>();
        TzCallback<String> callback = new TzCallback<String>() {
            public void onSuccess(String data) {
                results.add(true);
            }

            public void onFail(int code, String message) {
                results.add(false);
            }
        };
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        PermissionManager.getInstance().onRequestRunPermission(first.get(), callback);
        advanceUntil(() -> ShadowDialog.getLatestDialog() instanceof PermissionTipsDialog);
        // 存储先授权、电话后拒绝：先前的授权照样算
        result(first.get(), Host.PERMISSIONS[0], PackageManager.PERMISSION_GRANTED);
        result(first.get(), Host.PERMISSIONS[1], PackageManager.PERMISSION_DENIED);
        first.destroy();

        // 新页面强制申请：说明弹窗在新页面上，授权即成功
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionManager.getInstance().onRequestRunPermission(next, true, callback);
        advanceUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().getOwnerActivity() == next);
        result(next, Host.PERMISSIONS[0], PackageManager.PERMISSION_GRANTED);
        result(next, Host.PERMISSIONS[1], PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of(true, true), results);
    }

    private static void result(Activity activity, String permission, int grant) {
        PermissionManager.getInstance().onRequestPermissionsResult(activity, 3809, new String[]{permission}, new int[]{grant});
    }

    /** The tip shows over the system's permission dialog; the user answers, Android hands the answer to the activity. */
    private static void answer(Shell shell, String permission, String tip, boolean grant) {
        advanceUntil(() -> shadowOf(shell.activity).getLastRequestedPermission() != null
                && shadowOf(shell.activity).getLastRequestedPermission().requestedPermissions[0].equals(permission));
        assertEquals(1, shadowOf(shell.activity).getLastRequestedPermission().requestedPermissions.length);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof PermissionTipsDialog && tips.isShowing());
        assertEquals(tip, text(tips, "tv_permission_tips"));
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        Intent request = shadowOf(shell.activity).getNextStartedActivityForResult().intent;
        shadowOf(shell.activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        Await.until(() -> true);
    }

    /** The page pays through the shell; the channel opens its cashier page. */
    private static WebView cashierPage(Shell shell) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        shell.post("pay", new JSONObject().put("price", 600).put("order_id", "g" + System.nanoTime())
                .put("goods_name", "60钻石").toString());
        Await.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof PayDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(LayoutUtil.getIdByName("pay_webview", "id", dialog.getContext()));
    }

    /** The cashier page says it is ready and gets openPay(orderInfo); returns the order id it shows. */
    private static String openPay(WebView page) throws Exception {
        bridge(page, "webViewReady", "{}");
        Await.until(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        String js = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js.startsWith("window.FunctionsObj.openPay("));
        String arg = new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]").getString(0);
        JSONObject order = new JSONObject(arg).getJSONObject("order_info");
        assertEquals(600, order.getInt("price"));
        assertEquals("60钻石", order.getString("goods_name"));
        return order.getString("pf_order_id");
    }

    private static void payResponse(WebView page, String payUrl, String orderId) throws Exception {
        bridge(page, "payResponse", new JSONObject().put("param", new JSONObject().put("data",
                new JSONObject().put("use_shot", true).put("pay_url", payUrl).put("order_id", orderId))).toString());
        Await.until(() -> true);
    }

    private static void bridge(WebView page, String method, String arg) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("WebViewJavascriptBridge");
        Method m = bridge.getClass().getMethod(method, String.class);
        m.invoke(bridge, arg);
    }

    /** Lets time pass, three seconds a step (the order check's interval), until done. */
    static void advanceUntil(BooleanSupplier done) {
        Await.until(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
            shadowOf(Looper.getMainLooper()).idle();
            return done.getAsBoolean();
        });
    }
}
