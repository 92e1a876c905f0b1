package com.ralvenor.common.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.dialog.NetErrDialog;
import com.ralvenor.common.dialog.UserGuideDialog;
import com.ralvenor.common.utils.LayoutUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.Await;
import server.GuideEndpoints;
import server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

    private static final String GAME = "com.ralvenor.platform.MainActivity";
    private final Context app = RuntimeEnvironment.getApplication();
    private final Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("tzgame://open?room=7"));
    private SdkServer server;

    @Before
    public void firstLaunch() throws Exception {
        server = SdkServer.start();
        SDKDataConfig.setIsAgreeGuide(app, false);
    }

    private UserGuideDialog guide() {
        Robolectric.buildActivity(UserGuideActivity.class, launch).setup();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof UserGuideDialog);
        return (UserGuideDialog) ShadowDialog.getLatestDialog();
    }

    private View view(Dialog d, String id) {
        return d.findViewById(LayoutUtil.getIdByName(id, "id", app));
    }

    private void awaitLog(int id) {
        Await.until(() -> server.requests("/log/button/click").stream()
                .anyMatch(r -> ("android_unify_" + id).equals(r.get("button_id"))));
    }

    @Test
    public void agreeingSavesAndOpensGameWithLaunchDataThenNextLaunchGoesStraightThere() {
        UserGuideDialog dialog = guide();
        Map<String, String> req = server.requests("/api/config2").get(server.requests("/api/config2").size() - 1);
        assertEquals("10001", req.get("app_id"));
        assertEquals(2, ((LinearLayout) view(dialog, "li_xieyi")).getChildCount());
        assertEquals(2, ((LinearLayout) view(dialog, "li_quanxian")).getChildCount());

        view(dialog, "tv_consent").performClick();
        assertTrue(SDKDataConfig.getIsAgreeGuide(app));
        UserGuideActivity activity = (UserGuideActivity) dialog.getOwnerActivity();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GAME, game.getComponent().getClassName());
        assertEquals(launch.getData(), game.getData());
        assertTrue(activity.isFinishing());
        awaitLog(981);

        int configs = server.requests("/api/config2").size();
        UserGuideActivity next = Robolectric.buildActivity(UserGuideActivity.class, launch).setup().get();
        assertEquals(GAME, shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertEquals(configs, server.requests("/api/config2").size());
    }

    @Test
    public void refusingShowsThinkAgainAndRefusingThereExits() {
        UserGuideDialog dialog = guide();
        view(dialog, "tv_turn_down").performClick();
        assertEquals(View.VISIBLE, view(dialog, "ly_tips").getVisibility());
        assertEquals(View.GONE, view(dialog, "ly_guide").getVisibility());
        awaitLog(982);
        view(dialog, "tv_rollback").performClick();
        assertEquals(View.VISIBLE, view(dialog, "ly_guide").getVisibility());
        awaitLog(983);

        // 退出会 System.exit：用自己的监听验证到 exitGame 为止
        boolean[] exited = new boolean[1];
        UserGuideDialog own = new UserGuideDialog(dialog.getOwnerActivity(), "{}", new UserGuideDialog.OnConsentListener() {
            public void gotoGameView() {
            }

            public void exitGame() {
                exited[0] = true;
            }
        });
        own.show();
        view(own, "tv_turn_down").performClick();
        view(own, "tv_exit").performClick();
        assertTrue(exited[0]);
        assertTrue(!own.isShowing());
        awaitLog(984);
    }

    @Test
    public void answerWithoutConfigShowsNetworkError() {
        GuideEndpoints.data = new org.json.JSONObject();
        try {
            Robolectric.buildActivity(UserGuideActivity.class, launch).setup();
            Await.until(() -> ShadowDialog.getLatestDialog() instanceof NetErrDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            GuideEndpoints.data = null;
        }
    }

    @Test
    public void unreachableServerWithoutAgreementShowsNetworkError() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(UserGuideActivity.class, launch).setup();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof NetErrDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
