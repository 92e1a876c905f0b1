package com.ralvenor.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvenor.channel.ralvenor.module.Global;
import com.ralvenor.common.channel.module.login.LoginManager;
import com.ralvenor.common.juhesdk.module.login.RealNameDialog;
import com.ralvenor.common.utils.LayoutUtil;
import com.ralvenor.platform.TZGamePlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import server.Await;
import server.Host;
import server.JuheEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @After
    public void realNameOff() throws Exception {
        Game.config("switch_config").put("real_auth", 0);
    }

    @Test
    public void registerLogsInThenSavedAccountLogsInWithOneTap() throws Exception {
        Game game = Game.start();
        Dialog dialog = game.register("player_one", "secret");
        JSONObject first = game.login();
        assertEquals(1, first.getInt("is_new"));
        assertTrue(first.getString("token").length() > 0);
        assertEquals(first.getString("user_id"), TZGamePlatform.getInstance().getUserId());
        assertFalse(dialog.isShowing());

        Host.tap(game.activity.findViewById(R.id.btn_login));
        Dialog history = ShadowDialog.getLatestDialog();
        Host.tap(Host.view(history, "login_bt"));
        JSONObject again = game.login();
        assertEquals(0, again.getInt("is_new"));
        assertEquals(first.getString("user_id"), again.getString("user_id"));
    }

    @Test
    public void deletingSavedAccountOnScreenShowsNextThenLastOpensAccountLoginWhereWrongPasswordIsRefused() throws Exception {
        Game game = Game.start();
        game.register("player_two", "secret");
        game.login();
        Host.tap(game.activity.findViewById(R.id.btn_login));
        Dialog history = ShadowDialog.getLatestDialog();
        Host.tap(Host.view(history, "tv_login_other"));
        Host.tap(Host.view(history, "tv_username_register"));
        Host.type(history, "edit_account", "player_five");
        Host.type(history, "edit_pwd", "secret");
        Host.tap(Host.view(history, "reg_bt"));
        game.login();

        Host.tap(game.activity.findViewById(R.id.btn_login));
        history = ShadowDialog.getLatestDialog();
        assertEquals("player_five", ((TextView) Host.view(history, "tv_username")).getText().toString());
        Host.tap(Host.view(history, "iv_pull_down"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(LayoutUtil.getIdByName("list_drop", "id", game.activity));
        deleteFirstRow(list);
        assertEquals("player_two", ((TextView) Host.view(history, "tv_username")).getText().toString());
        deleteFirstRow(list);
        assertNotNull(Host.view(history, "tv_username_register"));

        Host.type(history, "edit_account", "player_two");
        Host.type(history, "edit_pwd", "wrong");
        Host.tap(Host.view(history, "login_bt"));
        Await.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(game.events.isEmpty());
    }

    private static void deleteFirstRow(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        Host.tap(row.findViewById(R.id.iv_delete_icon_layout));
        Host.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void realNameFormRefusesBadInputThenVerifiesAndLoginReachesGame() throws Exception {
        Game.config("switch_config").put("real_auth", 1);
        Game game = Game.start();
        game.register("player_three", "secret");
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        Dialog form = ShadowDialog.getLatestDialog();
        String path = "/api/user/real_auth";

        Host.type(form, "edit_id_num", idNumber(30));
        Host.tap(Host.view(form, "btn_next"));
        assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
        Host.type(form, "edit_name", "张三");
        Host.type(form, "edit_id_num", "11010119900101");
        Host.tap(Host.view(form, "btn_next"));
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(game.server.requests(path).isEmpty());

        Host.type(form, "edit_id_num", idNumber(30));
        Host.tap(Host.view(form, "btn_next"));
        assertEquals(1, game.login().getInt("is_new"));
        assertEquals(1, game.server.requests(path).size());
    }

    @Test
    public void addictionPollShowsReminderWhoseLogoutLogsOut() throws Exception {
        Game.config("switch_config").put("real_auth", 1);
        Game game = Game.start();
        game.register("player_four", "secret");
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        Dialog form = ShadowDialog.getLatestDialog();
        Host.type(form, "edit_name", "李四");
        Host.type(form, "edit_id_num", idNumber(12));
        Host.tap(Host.view(form, "btn_next"));

        Await.until(() -> ShadowDialog.getLatestDialog() != form && ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        Dialog remind = ShadowDialog.getLatestDialog();
        String msg = ((TextView) Host.view(remind, "remind_tv")).getText().toString();
        assertTrue(msg, msg.contains("未成年人") || msg.contains("剩余游戏时间"));
        Host.tap(Host.view(remind, "logout_bt"));
        game.take("logout");
        assertEquals("", Global.getInstance().getUserID());
    }

    @Test
    public void userInfoWithoutGameAccountsReportsLoginFailure() throws Exception {
        Game game = Game.start();
        java.lang.reflect.Method select = LoginManager.class.getDeclaredMethod("selectGameAccount", android.app.Activity.class, String.class);
        select.setAccessible(true);
        select.invoke(LoginManager.getInstance(), game.activity, "{\"user_id\":\"1\"}");
        assertEquals("login:0:用户信息错误", game.take("login:"));
    }

    /** A valid ID number (check digit included) of someone who is years old today. */
    private static String idNumber(int years) {
        String base = "110101" + LocalDate.now().minusYears(years).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        return base + JuheEndpoints.checkDigit(base);
    }
}
