package com.ralvenor.channel.ralvenor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ralvenor.channel.ralvenor.activity.MainActivity;
import com.ralvenor.channel.ralvenor.activity.UserGuideActivity;
import com.ralvenor.channel.ralvenor.base.config.SDKDataConfig;
import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.channel.ralvenor.module.login.LoginDialog;
import com.ralvenor.common.dialog.NetErrDialog;
import com.ralvenor.common.dialog.UserGuideDialog;
import com.ralvenor.common.juhesdk.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import server.Await;
import server.GuideEndpoints;
import server.Host;
import server.SdkServer;

import static com.ralvenor.channel.ralvenor.Shell.sendCode;
import static com.ralvenor.channel.ralvenor.Shell.sms;
import static com.ralvenor.channel.ralvenor.Shell.toast;
import static server.Host.tap;
import static server.Host.type;
import static server.Host.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ralvenor channel's privacy-guide splash and its demo game screen. */
@RunWith(RobolectricTestRunner.class)
public class RalvenorActivitiesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("tzgame://open?room=8"));

    @Test
    public void splashShowsGuideAgreeingOpensGameWithLaunchDataNextLaunchGoesOn() throws Exception {
        SdkServer.start();
        SDKDataConfig.setIsAgreeGuide(app, false);
        UserGuideActivity splash = Robolectric.buildActivity(UserGuideActivity.class, launch).setup().get();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof UserGuideDialog);
        Dialog guide = ShadowDialog.getLatestDialog();
        tap(view(guide, "tv_consent"));
        assertTrue(SDKDataConfig.getIsAgreeGuide(app));
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.ralvenor.platform.MainActivity", game.getComponent().getClassName());
        assertEquals(launch.getData(), game.getData());
        assertTrue(splash.isFinishing());

        UserGuideActivity next = Robolectric.buildActivity(UserGuideActivity.class, launch).setup().get();
        Await.until(() -> shadowOf(next).peekNextStartedActivity() != null);
        assertEquals(game.getComponent(), shadowOf(next).getNextStartedActivity().getComponent());
        assertTrue(ShadowDialog.getLatestDialog() == guide && !guide.isShowing());
    }

    @Test
    public void splashWithoutNetworkOrAgreementShowsNetworkError() throws Exception {
        SdkServer.start();
        SDKDataConfig.setIsAgreeGuide(app, false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(UserGuideActivity.class, launch).setup();
        // 关闭弹窗会 System.exit：只验证到弹窗显示
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof NetErrDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void splashWithGuideDataWithoutConfigShowsNetworkError() throws Exception {
        SdkServer.start();
        SDKDataConfig.setIsAgreeGuide(app, false);
        // 服务器答 200，data 里却没有 config
        GuideEndpoints.data = new org.json.JSONObject();
        try {
            Robolectric.buildActivity(UserGuideActivity.class, launch).setup();
            Await.until(() -> ShadowDialog.getLatestDialog() instanceof NetErrDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            GuideEndpoints.data = null;
        }
    }

    @Test
    public void demoScreenLogsInReportsRolesOpensPagesPaysAsksBeforeExitAndLogsOut() throws Exception {
        SdkServer server = SdkServer.start();
        Host.freshSdk();
        Host.channel("ralvenor");
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until(() -> field(demo, "isInitSuccess").equals(true));

        tap(demo.findViewById(R.id.btn_login));
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
        sendCode(login, "13800000011");
        type(login, "vcode_edt", sms("13800000011"));
        Await.until(() -> field(demo, "userId") != null);
        assertEquals(Global.getInstance().getUserID(), field(demo, "userId"));

        int roles = server.requests("/api/role/report").size();
        tap(demo.findViewById(R.id.create_role_btn));
        tap(demo.findViewById(R.id.role_upgrade_btn));
        Await.until(() -> server.requests("/api/role/report").size() == roles + 2);
        for (Map<String, String> r : server.requests("/api/role/report").subList(roles, roles + 2)) {
            assertEquals("一台芳辉:1225883:310", r.get("role_nick") + ":" + r.get("role_id") + ":" + r.get("server_id"));
        }

        tap(demo.findViewById(R.id.btn_cfg));
        Intent wjx = nextStarted(demo);
        assertEquals(WebViewActivity.class.getName(), wjx.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/act/wjx.html", wjx.getStringExtra("m_url"));
        tap(demo.findViewById(R.id.btn_kfsd));
        assertTrue(nextStarted(demo).getDataString().startsWith(server.baseUrl() + "/act/kefu.html?platform=android&"));

        int orders = server.requests("/sdk/pay").size();
        tap(demo.findViewById(R.id.btn_pay));
        toast("请输入正确的金额");
        ((EditText) demo.findViewById(R.id.edit_text)).setText("6");
        tap(demo.findViewById(R.id.btn_pay));
        Await.until(() -> server.requests("/sdk/pay").size() == orders + 1);
        assertEquals("6", server.requests("/sdk/pay").get(orders).get("price"));

        demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出游戏吗？", shadowOf(ask).getMessage().toString());
        // “结束游戏”会 System.exit：选“再玩一会”
        tap(ask.getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        assertFalse(demo.isFinishing());

        tap(demo.findViewById(R.id.btn_log_out));
        assertEquals("", Global.getInstance().getUserID());
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog() != login
                && ShadowDialog.getLatestDialog().isShowing());
    }

    private static Intent nextStarted(MainActivity demo) {
        Await.until(() -> shadowOf(demo).peekNextStartedActivity() != null);
        return shadowOf(demo).getNextStartedActivity();
    }

    private static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
