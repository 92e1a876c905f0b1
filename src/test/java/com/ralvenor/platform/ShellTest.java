package com.ralvenor.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvenor.common.channel.module.pay.PayDialog;
import com.ralvenor.common.juhesdk.GameSdk;
import com.ralvenor.common.juhesdk.activity.WebViewActivity;
import com.ralvenor.tzlibrary.webview.CacheManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import server.Await;
import server.Host;
import server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 game shell: the page's part is played by calling its JavaScript interface as the page does. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private SdkServer server;
    private Activity shell;
    private WebView web;
    private int logsBefore;

    @Before
    public void launch() throws Exception {
        server = SdkServer.start();
        logsBefore = server.requests("/log/button/click").size();
        Host.freshSdk();
        Host.channel("tianzongtest");
        shell = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = (WebView) view("webview");
        Await.until(() -> lastUrl().startsWith(server.baseUrl()));
    }

    private View view(String id) {
        return shell.findViewById(shell.getResources().getIdentifier(id, "id", shell.getPackageName()));
    }

    /** The page sends a message to the shell. */
    private void post(String action, Object data, String callbackFunName) throws Exception {
        Host.post(web, action, data == null ? "" : data, callbackFunName == null ? "" : callbackFunName);
    }

    private String lastUrl() {
        return String.valueOf(shadowOf(web).getLastLoadedUrl());
    }

    /** The argument of the last javascript:fn("...") the shell ran. */
    private JSONObject jsArg(String fn) throws Exception {
        return new JSONObject(Host.jsArg(web, fn));
    }

    /** Each action sends its sdkLog id. */
    private void assertLogged(int... ids) {
        for (int id : ids) {
            String button = "android_unify_" + id;
            Await.until(() -> server.requests("/log/button/click").stream().skip(logsBefore)
                    .anyMatch(log -> button.equals(log.get("button_id"))));
        }
    }

    /** Logs in through gameLogin, registering a new test-channel account; returns the page's login payload. */
    private JSONObject gameLogin(String account) throws Exception {
        post("gameLogin", null, "onLogin");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) Host.view(dialog, "edit_account")).setText(account);
        ((TextView) Host.view(dialog, "edit_pwd")).setText("pw123");
        Host.tap(Host.view(dialog, "reg_bt"));
        return jsArg("onLogin");
    }

    @Test
    public void pageLoadsThenGameLoginSendsPayloadResendsItAndNoCacheLogsInAgain() throws Exception {
        assertTrue(lastUrl().startsWith(server.baseUrl() + "/game/index.html?"));
        assertTrue(lastUrl().contains("app_id=10001") && lastUrl().contains("notch_height=0") && lastUrl().contains("uuid="));
        shadowOf(web).getWebViewClient().onPageFinished(web, lastUrl());
        assertEquals(View.GONE, view("web_splash").getVisibility());

        JSONObject payload = gameLogin("shell_user1");
        assertEquals("10001", payload.getString("app_id"));
        assertEquals(1, payload.getJSONObject("login_data").getInt("is_new"));
        assertEquals(TZGamePlatform.getInstance().getToken(), payload.getJSONObject("login_data").getString("token"));
        assertTrue(payload.getJSONObject("app_info").getString("login_url").endsWith("/game/index.html"));
        assertNotNull(payload.getJSONObject("channel_info"));
        assertNotNull(payload.getJSONObject("system_info"));

        // 已登录：再次 gameLogin 直接回传，不再弹登录框
        web.loadUrl("about:blank");
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        post("gameLogin", null, "onLogin");
        assertEquals(payload.toString(), jsArg("onLogin").toString());
        assertEquals(loginDialog, ShadowDialog.getLatestDialog());

        // gameLoginNoCache 重新登录：保存的账号一键登录
        post("gameLoginNoCache", null, "onRelogin");
        Dialog history = ShadowDialog.getLatestDialog();
        Host.tap(Host.view(history, "login_bt"));
        assertEquals(0, jsArg("onRelogin").getJSONObject("login_data").getInt("is_new"));
        assertLogged(3001, 3002, 3004, 3003, 3016);
    }

    @Test
    public void nativeLoginButtonLogsInAndComesBackAfterFailedLogin() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(shell.getPackageName()).applicationInfo.metaData.putString("SHOW_LOGIN_BTN", "@1");
        Host.freshSdk();
        Host.channel("tianzongtest");
        shell = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = (WebView) view("webview");
        View button = view("login_btn");
        assertEquals(View.VISIBLE, button.getVisibility());
        Host.tap(button);
        assertEquals(View.GONE, button.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // SDK 回报登录失败，按钮重新出现
        GameSdk.getInstance().getTZGameGlobalListener().onLoginResult(0, "{\"msg\":\"登录失败\"}");
        assertEquals(View.VISIBLE, button.getVisibility());
        shadowOf(pm).getInternalMutablePackageInfo(shell.getPackageName()).applicationInfo.metaData.remove("SHOW_LOGIN_BTN");
    }

    @Test
    public void payShowsServersRefusalDropsRepeatsAndOpensCashier() throws Exception {
        gameLogin("shell_payer");
        int orders = server.requests("/sdk/pay").size();
        post("pay", new JSONObject().put("price", 0).put("order_id", "g1").toString(), null);
        Await.until(() -> "订单金额错误".equals(ShadowToast.getTextOfLatestToast()));
        post("pay", new JSONObject().put("price", 6).put("order_id", "g2").toString(), null);
        assertEquals(orders + 1, server.requests("/sdk/pay").size());

        Thread.sleep(850);
        post("pay", new JSONObject().put("price", 6).put("order_id", "g3").toString(), null);
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        WebView cashier = (WebView) Host.view(ShadowDialog.getLatestDialog(), "pay_webview");
        assertTrue(shadowOf(cashier).getLastLoadedUrl().startsWith(server.baseUrl() + "/ralvenor/cashier.html?"));
        assertLogged(3006);
    }

    @Test
    public void roleReportsReachTheSdkWithMappedFields() throws Exception {
        gameLogin("shell_role");
        int before = server.requests("/api/role/report").size();
        JSONObject role = new JSONObject().put("is_reg", 1).put("role_id", "r9").put("role_nick", "勇者")
                .put("level", "1").put("server_id", "s1").put("server_name", "一服");
        post("reportRoleInfo", role, null);
        Await.until(() -> server.requests("/api/role/report").size() == before + 1);
        post("reportRoleInfo", role.put("is_reg", 0), null);
        post("roleUpgrade", role.put("level", "2"), null);
        Await.until(() -> server.requests("/api/role/report").size() == before + 2);
        Map<String, String> upgrade = server.requests("/api/role/report").get(before + 1);
        assertEquals("勇者", upgrade.get("role_nick"));
        assertEquals("2", upgrade.get("level"));
        assertEquals("r9", upgrade.get("role_id"));
        assertLogged(3007, 3008);
    }

    @Test
    public void questionnaireAndCustomerServiceActionsOpenTheirPages() throws Exception {
        post("openWJX", "{\"sdk_action\":\"openWJX\",\"sdk_params\":\"wjx\"}", null);
        Await.until(() -> shadowOf(shell).peekNextStartedActivity() != null);
        Intent wjx = shadowOf(shell).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), wjx.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/act/wjx.html", wjx.getStringExtra("m_url"));
        assertEquals(200, Host.status(wjx.getStringExtra("m_url")));
        post("openCustomer", "{\"sdk_action\":\"openKeFu\",\"sdk_params\":\"kefu\"}", null);
        Await.until(() -> shadowOf(shell).peekNextStartedActivity() != null);
        String kefu = shadowOf(shell).getNextStartedActivity().getDataString();
        assertTrue(kefu.startsWith(server.baseUrl() + "/act/kefu.html?platform=android&"));
        assertEquals(200, Host.status(kefu));
        post("tzEvent", "{\"sdk_action\":\"openWJX\",\"sdk_params\":\"wjx\"}", null);
        Await.until(() -> shadowOf(shell).peekNextStartedActivity() != null);
        assertLogged(3009, 3010, 3011);
    }

    /** The system photo picker's part: the picked image's type. */
    public static class PickedImages extends ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/png"; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void uploadMediaTransferAndProductsAnswerThePage() throws Exception {
        gameLogin("shell_media");
        File image = File.createTempFile("pick", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
        Robolectric.setupContentProvider(PickedImages.class, "picked.images");
        Uri picked = Uri.parse("content://picked.images/1");
        shadowOf(shell.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new java.io.FileInputStream(image);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        post("uploadMedia", new JSONObject().put("scene", "2").put("role_id", "r1"), null);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(shell).getNextStartedActivityForResult();
        shadowOf(shell).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        JSONObject uploaded = jsArg("nativeToJsFunObj.sendUploadMediaResult");
        assertEquals(uploaded.toString(), 1, uploaded.getInt("resultCode"));
        assertEquals("2", server.requests("/policy_center/check_img_upload").get(server.requests("/policy_center/check_img_upload").size() - 1).get("scene"));

        post("requestMerchantTransfer", new JSONObject().put("apply_order_id", "A7"), null);
        JSONObject transfer = jsArg("nativeToJsFunObj.requestMerchantTransferCall");
        assertEquals("A7", transfer.getString("bind_code"));

        post("getAllProductsInfo", null, null);
        assertEquals(0, jsArg("nativeToJsFunObj.getAllProductsInfo").getJSONArray("products").length());
        assertLogged(3028, 3021, 3026);
    }

    @Test
    public void switchAccountLogsOutBehindMaskAndPageReloadsOrExits() throws Exception {
        gameLogin("shell_switch");
        String loggedInPage = lastUrl();
        post("switchAccount", null, null);
        Await.until(() -> lastUrl().startsWith(server.baseUrl() + "/game/index.html?"));
        assertEquals(View.VISIBLE, view("logout_loading").getVisibility());
        assertEquals("", TZGamePlatform.getInstance().getUserId());
        shadowOf(web).getWebViewClient().onPageFinished(web, lastUrl());
        assertEquals(View.GONE, view("logout_loading").getVisibility());

        web.loadUrl("about:blank");
        post("switch2ServerChosePage", null, null);
        assertTrue(lastUrl().startsWith(server.baseUrl() + "/game/index.html?"));
        assertFalse(loggedInPage.equals(lastUrl()));
        post("exitLogin", null, null);
        assertTrue(shell.isFinishing());
        assertLogged(3012, 3005, 3013);
    }

    @Test
    public void copyAndOpenUrlUseTheSystem() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) shell.getSystemService(Context.CLIPBOARD_SERVICE);
        post("actionCopy", "邀请码 XY12", null);
        assertEquals("邀请码 XY12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        post("actionCopy", "", null);
        assertEquals("邀请码 XY12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        post("openURL", new JSONObject().put("url", "https://example.com/news"), null);
        Intent view = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
        assertLogged(3014, 3022);
    }

    private boolean cached(String url) throws Exception {
        return CacheManager.diskLruCache != null
                && CacheManager.diskLruCache.get(com.ralvenor.tzlibrary.utils.CacheUtils.getCacheKey(url)) != null;
    }

    private void fetch(String url) {
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        });
        Await.until(() -> { try { return cached(url); } catch (Exception e) { return false; } });
    }

    @Test
    public void cacheActionsDeleteAndDisableTheResourceCache() throws Exception {
        CacheManager.getInstance().setCacheEnabled(true);
        String logo = server.baseUrl() + "/game/logo.svg?shell=1";
        fetch(logo);
        post("deleteCacheByUrl", new JSONObject().put("url", logo), null);
        assertFalse(cached(logo));
        fetch(logo);
        post("deleteAllCache", null, null);
        assertFalse(cached(logo));
        post("disableCache", null, null);
        assertFalse(CacheManager.getInstance().isCacheEnabled());
        CacheManager.getInstance().setCacheEnabled(true);
        post("deleteFileCache", null, null);
        assertFalse(CacheManager.getInstance().isCacheEnabled());
        CacheManager.getInstance().setCacheEnabled(true);
        assertLogged(3018, 3017, 3019, 3015);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void loadErrorsShowRetryOrRetryWhileNetworkIsDown() throws Exception {
        View error = view("web_error_ll");
        int reloads = shadowOf(web).getReloadInvocations();
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", lastUrl());
        assertEquals(View.VISIBLE, error.getVisibility());
        Host.tap(view("web_error_text"));
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());

        ConnectivityManager cm = (ConnectivityManager) shell.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NETWORK_ACCESS_DENIED", lastUrl());
        Thread.sleep(1500);
        Await.until(() -> true);
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        shadowOf(cm).setActiveNetworkInfo(network);
        Await.until(() -> shadowOf(web).getReloadInvocations() == reloads + 2);
    }
}
