package com.ralvenor.channel.ralvenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.channel.ralvenor.module.floatview.FloatMenuView;
import com.ralvenor.channel.ralvenor.module.floatview.HideFloatView;
import com.ralvenor.channel.ralvenor.module.login.LoginDialog;
import com.ralvenor.common.juhesdk.activity.WebViewActivity;
import com.ralvenor.common.utils.LayoutUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Await;
import server.Host;
import server.JuheEndpoints;
import server.SdkServer;

import static server.Host.tap;
import static server.Host.text;
import static server.Host.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RalvenorFloatBallTest {

    @Test
    public void ballShowsWhenOnAndLoggedInSnapsToNearerEdgeAndHidesWhenDroppedOnBottomBar() throws Exception {
        SdkServer.start();
        JSONObject channelInfo = JuheEndpoints.config().getJSONObject("channel_info");
        channelInfo.put("xfq_open", 0);
        try {
            Shell off = new Shell();
            off.smsLogin(off.page("gameLogin"), "13800000021");
            assertNull(ball());
        } finally {
            channelInfo.put("xfq_open", 1);
        }
        Shell shell = new Shell();
        assertNull(ball());
        tap(view(shell.page("gameLogin"), "login_bt"));
        shell.payload();
        ImageView ball = ball();
        assertNotNull(ball);

        int width = shell.activity.getResources().getDisplayMetrics().widthPixels;
        int height = shell.activity.getResources().getDisplayMetrics().heightPixels;
        drag(ball, width * 6 / 10, height / 2);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertTrue(at.x >= width - at.width);
        drag(ball, width * 4 / 10, height / 2);
        assertTrue(at.x <= 0);

        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 100, height - 30);
        touch(ball, MotionEvent.ACTION_MOVE, 100, height - 20);
        HideFloatView bar = (HideFloatView) views().stream().filter(v -> v instanceof HideFloatView).findFirst().get();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("释放隐藏", ((TextView) bar.findViewById(LayoutUtil.getIdByName("tv_status", "id", bar.getContext()))).getText().toString());
        touch(ball, MotionEvent.ACTION_UP, 100, height - 20);
        assertNull(ball());
        assertFalse(views().contains(bar));
        shell.controller.pause().resume();
        assertNotNull(ball());
        shell.post("switchAccount", "");
        Await.until(() -> ball() == null);
    }

    @Test
    public void tapOpensMenuUserCentreCustomerServiceAndSwitchAccountLogsOut() throws Exception {
        Shell shell = new Shell();
        JSONObject login = shell.smsLogin(shell.page("gameLogin"), "13800000022").getJSONObject("login_data");
        JSONObject channelInfo = JuheEndpoints.config().getJSONObject("channel_info");
        FloatMenuView menu = openMenu();
        assertNull(ball());
        assertEquals("138****0022", text(menu, "account_tv"));

        GridView grid = (GridView) view(menu, "grid_state");
        grid.performItemClick(null, 0, 0);
        Intent userCentre = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), userCentre.getComponent().getClassName());
        Uri url = Uri.parse(userCentre.getStringExtra("m_url"));
        assertTrue(url.toString().startsWith(channelInfo.getString("yhzx_dz") + "?"));
        assertEquals(login.getString("user_id"), url.getQueryParameter("user_id"));
        assertEquals(login.getString("token"), url.getQueryParameter("user_token"));
        assertEquals("10001", url.getQueryParameter("app_id"));
        assertEquals(200, Host.status(url.toString()));

        grid.performItemClick(null, 1, 1);
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service instanceof LoginDialog && service.isShowing());
        assertEquals(channelInfo.getString("kf_detail"), text(service, "kefu_tv"));
        tap(view(service, "iv_back"));

        shell.web.loadUrl("about:blank");
        tap(view(menu, "ly_switch"));
        assertFalse(menu.isShowing());
        assertFalse(Global.getInstance().isLogin());
        Await.until(() -> shell.url().startsWith(shell.server.baseUrl() + "/game/"));
        shell.controller.pause().resume();
        assertNull(ball());
    }

    @Test
    public void webPageDialogsReturnTheAnswerAndFileChooserReturnsThePickedFile() throws Exception {
        Activity page = Host.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("m_url", SdkServer.start().baseUrl() + "/ralvenor/user_center.html"));
        WebView web = page.findViewById(LayoutUtil.getIdByName("webview", "id", page));
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Object> answers = new ArrayList<>();
        JsResult.ResultReceiver receiver = r -> answers.add(r instanceof JsPromptResult
                ? ((JsPromptResult) r).getStringResult() : r.getResult());

        // 返回 true：由这里的弹窗处理，用户点了才回答
        assertTrue(chrome.onJsAlert(web, web.getUrl(), "余额不足", new JsResult(receiver)));
        assertEquals("余额不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(answers.isEmpty());
        answer(AlertDialog.BUTTON_POSITIVE);
        JsResult confirm = new JsResult(receiver);
        assertTrue(chrome.onJsConfirm(web, web.getUrl(), "确定退出？", confirm));
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(shadowOf(confirm).wasCancelled());
        JsPromptResult prompt = new JsPromptResult(receiver);
        assertTrue(chrome.onJsPrompt(web, web.getUrl(), "昵称", "玩家", prompt));
        ViewGroup custom = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("小明");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(true, "小明"), answers);

        List<Uri[]> picked = new ArrayList<>();
        chrome.onShowFileChooser(web, picked::add, null);
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked.get(0));
    }

    private static void answer(int button) {
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    /** A tap on the ball opens the menu a moment later. */
    private static FloatMenuView openMenu() {
        ImageView ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof FloatMenuView && menu.isShowing());
        return (FloatMenuView) menu;
    }

    /** Drags the ball from its corner to (x, y) on the screen and lets go. */
    private static void drag(ImageView ball, int x, int y) {
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, x, y);
        touch(ball, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        Await.until(() -> true);
    }

    /** The views the app has added to windows of its own. */
    private static List<View> views() {
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        return wm.getViews();
    }

    private static ImageView ball() {
        return (ImageView) views().stream().filter(v -> v instanceof ImageView).findFirst().orElse(null);
    }
}
