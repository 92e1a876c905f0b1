package com.ralvenor.channel.ralvenor;

import android.app.Dialog;
import android.widget.CheckBox;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralvenor.channel.ralvenor.base.dialog.ProtocolWebViewDialog;
import com.ralvenor.channel.ralvenor.module.login.LoginDialog;
import com.ralvenor.common.plugin.TapTapSdk;
import com.ralvenor.common.utils.LayoutUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import server.Await;
import server.Host;
import server.JuheEndpoints;

import static com.ralvenor.channel.ralvenor.Shell.sendCode;
import static com.ralvenor.channel.ralvenor.Shell.sms;
import static server.Host.tap;
import static server.Host.text;
import static com.ralvenor.channel.ralvenor.Shell.toast;
import static server.Host.type;
import static server.Host.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RalvenorLoginTest {

    @Test
    public void firstLoginChecksPhoneAndAgreementThenLogsInWithSmsCode() throws Exception {
        Shell shell = new Shell();
        LoginDialog dialog = shell.page("gameLogin");
        type(dialog, "edit_phone", "2380000001");
        tap(view(dialog, "tz_next"));
        toast("请输入正确格式的手机号[1016]");
        type(dialog, "edit_phone", "13800000001");
        tap(view(dialog, "tz_next"));
        toast("请阅读并同意相关协议和政策条款[1001]");
        int sent = shell.server.requests("/ralvenor/sms/send").size();

        sendCode(dialog, "13800000001");
        assertEquals(sent + 1, shell.server.requests("/ralvenor/sms/send").size());
        assertEquals("138****0001", text(dialog, "phone_tv"));
        assertTrue(text(dialog, "ts_tv").matches("(59|60)s"));
        String code = sms("13800000001");
        type(dialog, "vcode_edt", code.equals("000000") ? "111111" : "000000");
        toast("验证码错误或已失效");
        type(dialog, "vcode_edt", code);
        JSONObject payload = shell.payload();
        assertEquals(1, payload.getJSONObject("login_data").getInt("is_new"));
        assertEquals("10001", payload.getString("app_id"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void registerRefusesTakenAccountAndAccountLoginLogsIn() throws Exception {
        Shell shell = new Shell();
        LoginDialog dialog = shell.page("gameLogin");
        tap(view(dialog, "account_login"));
        register(dialog, "ralv_player");
        String userId = shell.payload().getJSONObject("login_data").getString("user_id");

        dialog = shell.page("gameLoginNoCache");
        tap(view(dialog, "tv_login_other"));
        tap(view(dialog, "account_login"));
        register(dialog, "ralv_player");
        toast("账号已存在");
        tap(view(dialog, "account_login"));
        type(dialog, "edit_account", "ralv_player");
        type(dialog, "edit_pwd", "secret1");
        ((CheckBox) view(dialog, "privacy_ck")).setChecked(true);
        tap(view(dialog, "login_bt"));
        assertEquals(userId, shell.payload().getJSONObject("login_data").getString("user_id"));
    }

    private static void register(Dialog dialog, String account) {
        type(dialog, "edit_account", account);
        type(dialog, "edit_pwd", "secret1");
        ((CheckBox) view(dialog, "privacy_ck")).setChecked(true);
        tap(view(dialog, "reg_bt"));
    }

    @Test
    public void passwordResetByBoundPhoneThenAccountAndPhonePasswordLogins() throws Exception {
        Shell shell = new Shell();
        String userId = shell.smsLogin(shell.page("gameLogin"), "13800000002").getJSONObject("login_data").getString("user_id");

        LoginDialog dialog = shell.page("gameLoginNoCache");
        tap(view(dialog, "tv_login_other"));
        tap(view(dialog, "account_login"));
        tap(view(dialog, "account_login"));
        tap(view(dialog, "find_pwd"));
        type(dialog, "edit_account", "13800000002");
        tap(view(dialog, "next_bt"));
        Await.until(() -> view(dialog, "btn_sms") != null);
        assertTrue(text(dialog, "phone_tv").contains("138****0002"));
        type(dialog, "edit_phone", "13800000002");
        tap(view(dialog, "btn_sms"));
        toast("已发送验证码");
        type(dialog, "edit_vcode", sms("13800000002"));
        tap(view(dialog, "next_bt"));
        Await.until(() -> view(dialog, "confirm_bt") != null);
        type(dialog, "edit_pwd", "newpass1");
        type(dialog, "edit_pwd_new", "newpass2");
        tap(view(dialog, "confirm_bt"));
        toast("两次输入的密码不一致[1010]");
        type(dialog, "edit_pwd_new", "newpass1");
        tap(view(dialog, "confirm_bt"));
        toast("重置密码成功，请重新登录");

        type(dialog, "edit_account", "13800000002");
        type(dialog, "edit_pwd", "newpass1");
        ((CheckBox) view(dialog, "privacy_ck")).setChecked(true);
        tap(view(dialog, "login_bt"));
        assertEquals(userId, shell.payload().getJSONObject("login_data").getString("user_id"));

        LoginDialog again = shell.page("gameLoginNoCache");
        tap(view(again, "tv_login_other"));
        sendCode(again, "13800000002");
        tap(view(again, "tv_pwd_login"));
        type(again, "edit_pwd", "newpass1");
        tap(view(again, "login_bt"));
        assertEquals(userId, shell.payload().getJSONObject("login_data").getString("user_id"));
    }

    @Test
    public void savedPhoneLogsInWithOneTapAndDeletingOnScreenThenLastGoesBackToLogin() throws Exception {
        Shell shell = new Shell();
        String userId = shell.smsLogin(shell.page("gameLogin"), "13800000003").getJSONObject("login_data").getString("user_id");

        LoginDialog history = shell.page("gameLoginNoCache");
        assertEquals("138****0003", text(history, "tv_username"));
        tap(view(history, "login_bt"));
        assertEquals(userId, shell.payload().getJSONObject("login_data").getString("user_id"));

        history = shell.page("gameLoginNoCache");
        tap(view(history, "tv_login_other"));
        shell.smsLogin(history, "13800000005");
        history = shell.page("gameLoginNoCache");
        assertEquals("138****0005", text(history, "tv_username"));
        tap(view(history, "iv_pull_down"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        deleteFirstRow(shell, list);
        assertEquals("138****0003", text(history, "tv_username"));
        deleteFirstRow(shell, list);
        assertFalse(history.isShowing());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog && login.isShowing());
        assertNotNull(view(login, "tz_next"));
    }

    private static void deleteFirstRow(Shell shell, ListView list) {
        tap(list.getAdapter().getView(0, null, list).findViewById(LayoutUtil.getIdByName("iv_delete_icon_layout", "id", shell.activity)));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void wechatAnswerDeliveredToWXEntryActivityLogsInTheCodesUser() throws Exception {
        Shell shell = new Shell();
        LoginDialog dialog = shell.page("gameLogin");
        ((CheckBox) view(dialog, "privacy_ck")).setChecked(true);
        tap(view(dialog, "wechat_iv"));
        toast("您还未安装微信客户端");

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(shell.activity.getPackageManager()).installPackage(weChat);
        tap(view(dialog, "wechat_iv"));
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-1");
        String userId = shell.payload().getJSONObject("login_data").getString("user_id");
        assertFalse(dialog.isShowing());

        dialog = shell.page("gameLoginNoCache");
        ((CheckBox) view(dialog, "privacy_ck")).setChecked(true);
        tap(view(dialog, "wechat_iv"));
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx-code-1");
        assertEquals(userId, shell.payload().getJSONObject("login_data").getString("user_id"));

        dialog = shell.page("gameLoginNoCache");
        ((CheckBox) view(dialog, "privacy_ck")).setChecked(true);
        tap(view(dialog, "wechat_iv"));
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        toast("已取消微信登录");
        assertTrue(dialog.isShowing());
    }

    /** WeChat's part: it was asked, then sends its SendAuth answer to the app's WXEntryActivity, which the host starts. */
    private static void weChatAnswers(int errCode, String code) {
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", asked.getComponent().getPackageName());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), answer));
        Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void tapTapRefusesUntilSignedInThenLogsTheAccountIn() throws Exception {
        Shell shell = new Shell();
        LoginDialog dialog = shell.page("gameLogin");
        ((CheckBox) view(dialog, "privacy_ck")).setChecked(true);
        tap(view(dialog, "taptap_iv"));
        toast("TapTap登录不可用");
        assertNotNull(view(dialog, "tz_next"));

        TapTapSdk.getInstance().signIn("tap-kid-1", "tap-mac-1");
        ((CheckBox) view(dialog, "privacy_ck")).setChecked(true);
        tap(view(dialog, "taptap_iv"));
        assertFalse(shell.payload().getJSONObject("login_data").getString("user_id").isEmpty());
        List<Map<String, String>> tapLogins = shell.server.requests("/ralvenor/tap/login");
        assertEquals("tap-mac-1", tapLogins.get(tapLogins.size() - 1).get("mac_key"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wechatPopUpShowsItsTextCopiesAndOpensItsLink() throws Exception {
        JSONObject channelInfo = JuheEndpoints.config().getJSONObject("channel_info");
        JSONArray methods = channelInfo.getJSONArray("third_login_methods");
        channelInfo.put("third_login_methods", new JSONArray().put("weixin_pop"));
        try {
            Shell shell = new Shell();
            LoginDialog dialog = shell.page("gameLogin");
            ((CheckBox) view(dialog, "privacy_ck")).setChecked(true);
            tap(view(dialog, "wechat_iv"));
            Dialog pop = ShadowDialog.getLatestDialog();
            JSONObject config = channelInfo.getJSONObject("weixin_pop");
            assertEquals(config.getString("title"), text(pop, "tv_tips"));
            assertEquals(config.getString("wx_pop_content"), text(pop, "tv_content"));
            tap(view(pop, "btn_copy"));
            assertEquals(config.getString("wx_pop_link"), shell.clipboard());
            tap(view(pop, "btn_download"));
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(config.getString("wx_pop_link"), open.getDataString());
        } finally {
            channelInfo.put("third_login_methods", methods);
        }
    }

    @Test
    public void customerServiceShowsAndCopiesContactAndAgreementsOpenTheirPages() throws Exception {
        Shell shell = new Shell();
        LoginDialog dialog = shell.page("gameLogin");
        JSONObject channelInfo = JuheEndpoints.config().getJSONObject("channel_info");
        String[][] links = {{"tv_account_xieyi", "register_agreement_url"}, {"tv_yinsi_xieyi", "privacy_agreement_url"},
                {"tv_kids_xieyi", "child_agreement_url"}};
        for (String[] link : links) {
            tap(view(dialog, link[0]));
            Dialog page = ShadowDialog.getLatestDialog();
            assertTrue(page instanceof ProtocolWebViewDialog);
            WebView web = (WebView) view(page, "webview");
            assertEquals(channelInfo.getString(link[1]), shadowOf(web).getLastLoadedUrl());
            // 页面的一张图片没加载到：页面照常显示
            WebViewClient client = shadowOf(web).getWebViewClient();
            client.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                    new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false), null);
            client.onPageFinished(web, channelInfo.getString(link[1]));
            assertEquals(View.VISIBLE, web.getVisibility());
            assertEquals(200, Host.status(channelInfo.getString(link[1])));
            tap(view(page, "tz_notice_back_ly"));
        }

        sendCode(dialog, "13800000004");
        tap(view(dialog, "kefu_tv"));
        assertEquals(channelInfo.getString("kf_detail"), text(dialog, "kefu_tv"));
        tap(view(dialog, "copy_bt"));
        assertEquals(channelInfo.getString("customer_cp_content"), shell.clipboard());
        tap(view(dialog, "iv_back"));
        assertNotNull(view(dialog, "vcode_edt"));
    }
}
