package com.ralvenor.platform;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Host;
import server.SdkServer;

import static org.junit.Assert.assertTrue;

/**
 * The start: the stand-in server, then the manifest's launcher in Robolectric (README's start command runs this).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherLoadsTheGamePage() throws Exception {
        SdkServer.start();
        Activity top = Host.launch();
        String shown = Host.shown(top);
        System.out.println("[start] " + top.getClass().getName() + " shows " + shown);
        assertTrue(shown, shown.startsWith("game page: "));
    }
}
