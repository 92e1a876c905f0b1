package com.ralvenor.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvenor.channel.ralvenor.module.Global;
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

        Game.tap(game.activity.findViewById(R.id.btn_login));
        Dialog history = ShadowDialog.getLatestDialog();
        Game.tap(Game.view(history, "login_bt"));
        JSONObject again = game.login();
        assertEquals(0, again.getInt("is_new"));
        assertEquals(first.getString("user_id"), again.getString("user_id"));
    }

    @Test
    public void deletingLastSavedAccountOpensAccountLoginWhereWrongPasswordIsRefused() throws Exception {
        Game game = Game.start();
        game.register("player_two", "secret");
        game.login();
        Game.tap(game.activity.findViewById(R.id.btn_login));
        Dialog history = ShadowDialog.getLatestDialog();
        Game.tap(Game.view(history, "iv_pull_down"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(LayoutUtil.getIdByName("list_drop", "id", game.activity));
        View row = list.getAdapter().getView(0, null, list);
        Game.tap(row.findViewById(R.id.iv_delete_icon_layout));
        Game.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertNotNull(Game.view(history, "tv_username_register"));

        Game.type(history, "edit_account", "player_two");
        Game.type(history, "edit_pwd", "wrong");
        Game.tap(Game.view(history, "login_bt"));
        Await.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(game.events.isEmpty());
    }

    @Test
    public void realNameFormRefusesBadInputThenVerifiesAndLoginReachesGame() throws Exception {
        Game.config("switch_config").put("real_auth", 1);
        Game game = Game.start();
        game.register("player_three", "secret");
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        Dialog form = ShadowDialog.getLatestDialog();
        String path = "/api/user/real_auth";

        Game.type(form, "edit_id_num", idNumber(30));
        Game.tap(Game.view(form, "btn_next"));
        assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
        Game.type(form, "edit_name", "张三");
        Game.type(form, "edit_id_num", "11010119900101");
        Game.tap(Game.view(form, "btn_next"));
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(game.server.requests(path).isEmpty());

        Game.type(form, "edit_id_num", idNumber(30));
        Game.tap(Game.view(form, "btn_next"));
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
        Game.type(form, "edit_name", "李四");
        Game.type(form, "edit_id_num", idNumber(12));
        Game.tap(Game.view(form, "btn_next"));

        Await.until(() -> ShadowDialog.getLatestDialog() != form && ShadowDialog.getLatestDialog() instanceof RealNameDialog);
        Dialog remind = ShadowDialog.getLatestDialog();
        String msg = ((TextView) Game.view(remind, "remind_tv")).getText().toString();
        assertTrue(msg, msg.contains("未成年人") || msg.contains("剩余游戏时间"));
        Game.tap(Game.view(remind, "logout_bt"));
        game.take("logout");
        assertEquals("", Global.getInstance().getUserID());
    }

    /** A valid ID number (check digit included) of someone who is years old today. */
    private static String idNumber(int years) {
        String base = "110101" + LocalDate.now().minusYears(years).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        return base + JuheEndpoints.checkDigit(base);
    }
}
