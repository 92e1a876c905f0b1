package com.ralvenor.channel.ralvenor;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.ralvenor.channel.ralvenor.module.login.LoginDialog;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.platform.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Await;
import server.Host;
import server.RalvenorEndpoints;
import server.SdkServer;

import static org.robolectric.Shadows.shadowOf;
import static server.Host.tap;
import static server.Host.type;
import static server.Host.view;

/** The H5 shell (platform.MainActivity) on the ralvenor channel; the page's part is played through its JS bridge. */
class Shell {

    final SdkServer server;
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final WebView web;

    Shell() throws Exception {
        this(true);
    }

    /** permissionsGranted: false for a first start, where init asks for the channel's permissions. */
    Shell(boolean permissionsGranted) throws Exception {
        server = SdkServer.start();
        Host.freshSdk();
        if (!permissionsGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Host.PERMISSIONS);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = activity.findViewById(LayoutUtil.getIdByName("webview", "id", activity));
        Await.until(() -> url() != null && url().startsWith(server.baseUrl() + "/game/"));
    }

    String url() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The page's message to the shell, as window.WebViewJavascriptBridge.postMessage(json). */
    LoginDialog page(String action) throws Exception {
        post(action, "");
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    void post(String action, String data) throws Exception {
        Host.post(web, action, data, "cb");
    }

    /** What the page's login callback cb(...) got. */
    JSONObject payload() throws Exception {
        String payload = Host.jsArg(web, "cb");
        web.loadUrl("about:blank");
        return new JSONObject(payload);
    }

    /** Logs a phone in by SMS from the home screen; returns the page's payload. */
    JSONObject smsLogin(Dialog dialog, String phone) throws Exception {
        sendCode(dialog, phone);
        type(dialog, "vcode_edt", sms(phone));
        return payload();
    }

    static void sendCode(Dialog dialog, String phone) {
        type(dialog, "edit_phone", phone);
        ((CheckBox) view(dialog, "privacy_ck")).setChecked(true);
        tap(view(dialog, "tz_next"));
        Await.until(() -> view(dialog, "vcode_edt") != null);
    }

    static String sms(String phone) {
        Matcher m = Pattern.compile("\\d{6}").matcher(RalvenorEndpoints.smsTo(phone));
        m.find();
        return m.group();
    }

    static void toast(String text) {
        Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    String clipboard() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
