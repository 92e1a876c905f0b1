package com.ralvenor.common;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZHttpManager;
import com.ralvenor.common.base.http.client.TZHttpClient;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.Await;
import server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {

    private static SdkServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sdkLogReachesServerWithButtonAndCommonParams() {
        int before = server.requests("/log/button/click").size();
        TZHttpManager.getInstance().sdkLog(app, 3001, "ext-text");
        Await.until(() -> server.requests("/log/button/click").size() > before);
        List<Map<String, String>> logs = server.requests("/log/button/click");
        Map<String, String> log = logs.get(logs.size() - 1);
        assertEquals("android_unify_3001", log.get("button_id"));
        assertEquals("ext-text", log.get("ext"));
        assertEquals("10001", log.get("app_id"));
        assertEquals("android", log.get("platform"));
        assertFalse(log.get("uuid").isEmpty());
    }
}
