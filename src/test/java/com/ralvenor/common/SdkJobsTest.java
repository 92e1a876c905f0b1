package com.ralvenor.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.ralvenor.channel.ralvenor.module.webview.SdkWebCallback;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.channel.module.pay.PayDialog;
import com.ralvenor.common.juhesdk.GameSdk;
import com.ralvenor.common.juhesdk.activity.ProtocolActivity;
import com.ralvenor.common.juhesdk.activity.WebViewActivity;
import com.ralvenor.common.juhesdk.dialog.ApkUpdateDialog;
import com.ralvenor.common.juhesdk.utils.ToastUtils;
import com.ralvenor.platform.TZGamePlatform;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Await;
import server.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    @Test
    public void initLoadsServerConfigAndReportsSuccess() throws Exception {
        Game game = Game.start();
        JSONObject cfg = new JSONObject(TZGamePlatform.getInstance().getYxCfg());
        assertEquals(game.server.baseUrl() + "/game/index.html", cfg.getJSONObject("app_info").getString("login_url"));
    }

    @Test
    public void mustUpdateShowsDialogWhoseButtonOpensUpdateUrl() throws Exception {
        Game.config("channel_info").put("must_update", 1);
        try {
            Game game = Game.open();
            Await.until(() -> ShadowDialog.getLatestDialog() instanceof ApkUpdateDialog);
            Host.tap(Host.view(ShadowDialog.getLatestDialog(), "downloadBtn"));
            Intent intent = shadowOf(game.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(game.server.baseUrl() + "/download/game.apk", intent.getDataString());
            assertEquals(200, Host.status(intent.getDataString()));
        } finally {
            Game.config("channel_info").put("must_update", 0);
        }
    }

    @Test
    public void noNetworkReportsInitFailure() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Game game = Game.open();
        GameSdk.getInstance().init(game.activity, null, game);
        assertEquals("init:0:网络不可用，请检查网络设置", game.take("init:"));
    }

    @Test
    public void logoutReportsOnLogOut() throws Exception {
        Game game = Game.start();
        game.register("logout_user", "pw1");
        assertFalse(game.login().getString("user_id").isEmpty());
        Host.tap(game.activity.findViewById(R.id.btn_log_out));
        game.take("logout");
        assertEquals("", TZGamePlatform.getInstance().getUserId());
    }

    @Test
    public void payOpensCashierAndPollsOrderUntilPaid() throws Exception {
        Game game = Game.start();
        WebView page = (WebView) Host.view(openCashier(game, "pay_user"), "pay_webview");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(game.server.baseUrl() + "/ralvenor/cashier.html?"));

        // 收银台页面的部分：就绪后收到订单，用户支付后回报订单号
        PayDialog.PayJsObj bridge = (PayDialog.PayJsObj) shadowOf(page).getJavascriptInterface("WebViewJavascriptBridge");
        bridge.webViewReady("{}");
        Await.until(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        Matcher m = Pattern.compile("TZ\\d+").matcher(shadowOf(page).getLastEvaluatedJavascript());
        assertTrue(m.find());
        String orderId = m.group();
        bridge.payResponse("{\"param\":{\"data\":{\"order_id\":\"" + orderId + "\",\"use_shot\":false}}}");

        String check = "/ralvenor/order/check";
        Await.until(() -> advance() && game.server.requests(check).size() >= 2);
        assertTrue(game.events.isEmpty());
        game.server.markPaid(orderId, false);
        Await.until(() -> advance() && !game.events.isEmpty());
        assertEquals("pay:1:success", game.take("pay:"));
    }

    @Test
    public void payPageLoadErrorDismissesTheSpinner() throws Exception {
        Game game = Game.start();
        com.ralvenor.common.juhesdk.module.pay.PayDialog pay = new com.ralvenor.common.juhesdk.module.pay.PayDialog(game.activity, "{}");
        pay.show();
        WebView page = (WebView) Host.view(pay, "pay_webview");
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        shadowOf(page).getWebViewClient().onReceivedError(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(shadowOf(page).getLastLoadedUrl()); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        assertFalse(spinner.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("net::ERR_CONNECTION_REFUSED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastFromWorkerThreadShows() throws Exception {
        Thread worker = new Thread(() -> ToastUtils.showToast(org.robolectric.RuntimeEnvironment.getApplication(), "后台提示", false));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("后台提示", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testChannelPayPageLoadErrorHidesSpinner() throws Exception {
        PayDialog pay = openCashier(Game.start(), "pay_error_user");
        java.lang.reflect.Field f = PayDialog.class.getDeclaredField("loadCallback");
        f.setAccessible(true);
        SdkWebCallback load = (SdkWebCallback) f.get(pay);
        load.loadStart("");
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        load.loadError("net::ERR_CONNECTION_REFUSED");
        assertFalse(spinner.isShowing());
    }

    /** A new account logs in and pays 6 on the demo screen; returns the test channel's cashier it opens. */
    private static PayDialog openCashier(Game game, String user) throws Exception {
        game.register(user, "pw1");
        game.login();
        ((EditText) game.activity.findViewById(R.id.edit_text)).setText("6");
        Host.tap(game.activity.findViewById(R.id.btn_pay));
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        return (PayDialog) ShadowDialog.getLatestDialog();
    }

    private static boolean advance() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return true;
    }

    @Test
    public void createRoleAndUpgradeReachRoleReport() throws Exception {
        Game game = Game.start();
        game.register("role_user", "pw1");
        game.login();
        Map<String, Object> role = new HashMap<>();
        role.put("role_id", "r1");
        role.put("role_name", "测试角色");
        role.put("role_level", "1");
        role.put("server_id", "s1");
        int before = game.server.requests("/api/role/report").size();
        TZGamePlatform.getInstance().createRole(role);
        role.put("role_level", "2");
        TZGamePlatform.getInstance().roleUpGrade(role);
        Await.until(() -> game.server.requests("/api/role/report").size() >= before + 2);
        // 两次上报并发，到达顺序不定
        Set<String> reports = new HashSet<>();
        for (Map<String, String> r : game.server.requests("/api/role/report").subList(before, before + 2)) {
            reports.add(r.get("role_nick") + ":" + r.get("level"));
        }
        assertEquals(new HashSet<>(Arrays.asList("测试角色:1", "测试角色:2")), reports);
    }

    @Test
    public void tzEventOpensQuestionnaireAndCustomerServicePages() throws Exception {
        Game game = Game.start();
        TZGamePlatform.getInstance().tzEvent("{\"sdk_action\":\"openWJX\",\"sdk_params\":\"wjx\"}");
        Intent portrait = nextStarted(game);
        assertEquals(WebViewActivity.class.getName(), portrait.getComponent().getClassName());
        assertEquals(game.server.baseUrl() + "/act/wjx.html", portrait.getStringExtra("m_url"));

        TZGamePlatform.getInstance().tzEvent("{\"sdk_action\":\"openWJX\",\"sdk_params\":\"wjx_landscape\"}");
        Intent landscape = nextStarted(game);
        assertEquals(ProtocolActivity.class.getName(), landscape.getComponent().getClassName());
        assertEquals("玩家问卷", landscape.getStringExtra("title"));

        TZGamePlatform.getInstance().tzEvent("{\"sdk_action\":\"openKeFu\",\"sdk_params\":\"kefu\"}");
        Intent browser = nextStarted(game);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // 浏览器打开的地址也带公共参数
        assertEquals(game.server.baseUrl() + "/act/kefu.html", browser.getData().buildUpon().clearQuery().toString());
        assertEquals("10001", browser.getData().getQueryParameter("app_id"));
        assertEquals("1", browser.getData().getQueryParameter("channel_id"));
    }

    private static Intent nextStarted(Game game) {
        AtomicReference<Intent> intent = new AtomicReference<>();
        Await.until(() -> intent.updateAndGet(i -> i != null ? i : shadowOf(game.activity).getNextStartedActivity()) != null);
        return intent.get();
    }

    @Test
    public void transferInfoCallbackGetsServerGzhInfo() throws Exception {
        Game game = Game.start();
        AtomicReference<String> answer = new AtomicReference<>();
        TZGamePlatform.getInstance().getTransferInfo(game.activity, "R100", "", "release", new TzCallback<String>() {
            @Override
            public void onSuccess(String data) {
                answer.set(data);
            }

            @Override
            public void onFail(int code, String message) {
                answer.set("fail " + message);
            }
        });
        Await.until(() -> answer.get() != null);
        JSONObject gzh = new JSONObject((String) new JSONTokener(answer.get()).nextValue());
        assertEquals("R100", gzh.getString("bind_code"));
        assertEquals("游戏公众号", gzh.getString("gzh_name"));
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        Game game = Game.open();
        game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏？", shadowOf(ask).getMessage().toString());
        assertFalse(game.activity.isFinishing());
        Host.tap(ask.getButton(Dialog.BUTTON_POSITIVE));
        assertTrue(game.activity.isFinishing());
    }
}
