package com.ralvenor.platform;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Await;
import server.Host;
import server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the stand-in server, then the manifest's launcher in Robolectric (README's start command runs this).
 * On a first launch the privacy guide asks for consent: the user agrees, and the game activity starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherShowsGuideThenTheGamePage() throws Exception {
        SdkServer server = SdkServer.start();
        int tt = server.requests("/log/tt").size();
        Host.freshSdk();
        Activity top = Host.launch();
        String shown = Host.shown(top);
        System.out.println("[start] " + top.getClass().getName() + " shows " + shown);
        if (shown.startsWith("dialog: com.ralvenor.common.dialog.UserGuideDialog")) {
            // 用户的操作：同意隐私指引
            Dialog guide = ShadowDialog.getLatestDialog();
            guide.findViewById(top.getResources().getIdentifier("tv_consent", "id", top.getPackageName())).performClick();
            top = Host.next(top);
            shown = Host.shown(top);
            System.out.println("[start] " + top.getClass().getName() + " shows " + shown);
        }
        assertTrue(shown, shown.startsWith("game page: "));
        // 初始化的活跃上报（TZ_ENABLE_ACTIVE）带着应用版本
        Await.until(() -> server.requests("/log/tt").size() > tt);
        assertEquals("1.0.0", server.requests("/log/tt").get(tt).get("app_version_name"));
    }
}
