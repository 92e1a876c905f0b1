package com.galtenor.lbsdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.galtenor.lbsdk.activitythread.ActivityThreadHelper;
import com.galtenor.lbsdk.debug.DebugSettings;
import com.galtenor.lbsdk.executor.TaskExecutor;
import com.galtenor.lbsdk.life.LifeCycleHelper;
import com.galtenor.lbsdk.life.ProcessManager;
import com.galtenor.lbsdk.module.BaseModule;
import com.galtenor.lbsdk.module.Module;
import com.galtenor.lbsdk.module.ModuleManager;
import com.galtenor.lbsdk.network.HttpResult;
import com.galtenor.lbsdk.network.NetworkClient;
import com.galtenor.lbsdk.settings.SettingsModule;
import com.galtenor.lbsdk.starter.ServiceStarter;
import com.galtenor.lbsdk.storage.StorageUtil;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LbsdkJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** 调用方的模块表 */
    public static class Modules extends ModuleManager {
        @Override
        protected Map<String, Class<? extends Module>> getModuleClasses() {
            Map<String, Class<? extends Module>> m = new LinkedHashMap<>();
            m.put("GlobalSettings", SettingsModule.class);
            m.put("debug", DebugSettings.class);
            m.put("network", NetworkClient.class);
            m.put("counter", Counter.class);
            return m;
        }
    }

    public static class Counter extends BaseModule {
        int starts;

        @Override
        public void onStart() {
            starts++;
        }
    }

    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void moduleManagerAttachesModulesOnceAndRunsTheirLifecycleOnce() {
        new File(StorageUtil.getBasePath(app), "lebian/.debug").mkdirs();
        metaData().putInt("LB_REGION", 1);
        Modules manager = new Modules();
        manager.attach(app);
        Module debug = manager.getModule("debug");
        manager.attach(app);
        assertSame(debug, manager.getModule("debug"));
        assertSame(app, ((BaseModule) debug).getContext());
        manager.runLifecycle();
        manager.runLifecycle();
        assertEquals(1, ((Counter) manager.getModule("counter")).starts);
        assertTrue(((DebugSettings) debug).isDebugEnabled());
    }

    @Test
    public void networkClientFetchesAndFallsBackFromAnUnreachableRoot() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/patch", ex -> {
            byte[] body = "patch-info".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        try {
            String root = "http://127.0.0.1:" + http.getAddress().getPort();
            Modules manager = new Modules();
            manager.attach(app);
            NetworkClient client = (NetworkClient) manager.getModule("network");
            HttpResult result = client.fetch(root + "/patch", app);
            assertEquals(200, result.responseCode);
            assertEquals("patch-info", result.response);

            metaData().putString("LB_URL_ROOT_r", root);
            result = client.fetchWithFallback("http://127.0.0.1:1", null, "http://127.0.0.1:1/patch", app);
            assertEquals("patch-info", result.response);
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void networkClientRefusesATrustedCertificateNamingAnotherHost() throws Exception {
        File ks = new File(app.getCacheDir(), "other.p12");
        ks.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "s", "-dname", "CN=other.example", "-ext", "SAN=dns:other.example",
                "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "secret").inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/patch", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        https.start();
        try {
            Modules manager = new Modules();
            manager.attach(app);
            NetworkClient client = (NetworkClient) manager.getModule("network");
            URL url = new URL("https://127.0.0.1:" + https.getAddress().getPort() + "/patch");
            HttpsURLConnection con = (HttpsURLConnection) client.openConnection(url, app);
            con.setSSLSocketFactory(ssl.getSocketFactory());
            assertThrows(IOException.class, con::getResponseCode);
        } finally {
            https.stop(0);
        }
    }

    @Test
    public void serviceStarterRetriesAFailedStartAsForegroundService() {
        int[] refusals = {1};
        Context ctx = new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                if (refusals[0]-- > 0) throw new IllegalStateException("start not allowed");
                return super.startForegroundService(service);
            }

            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("app is in background");
            }
        };
        new ServiceStarter().startService(ctx, new Intent().setClassName(app, "com.example.UpdateService"));
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.example.UpdateService", started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("startForground", false));
    }

    @Test
    public void taskExecutorRunsTasksAndProcessManagerRecordsPid() throws Exception {
        CountDownLatch done = new CountDownLatch(2);
        TaskExecutor executor = new TaskExecutor(1, 2);
        executor.execute(done::countDown);
        executor.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));

        ProcessManager.getInstance(app).recordPid("main", 4321);
        File f = new File(app.getApplicationInfo().dataDir, "lebian/proc/main");
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            assertEquals(4321, in.readInt());
        }
    }

    @Test
    public void lifeCycleHelperRecordsActivityStatesThroughItsProvider() {
        LifeCycleHelper.getInstance(app).registerLifeCycle(app);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        String name = Activity.class.getName();
        assertEquals(name, LifeCycleHelper.getTopActivity(app));
        assertTrue(LifeCycleHelper.isForeground(app));

        controller.pause().stop();
        assertEquals(name, LifeCycleHelper.getTopActivity(app));
        assertNull(LifeCycleHelper.getForegroundTopActivity(app));
        assertFalse(LifeCycleHelper.isForeground(app));

        controller.destroy();
        assertNull(LifeCycleHelper.getTopActivity(app));
    }

    @Test
    public void activityThreadHelperReturnsTheCurrentActivityThread() {
        assertSame(RuntimeEnvironment.getActivityThread(), ActivityThreadHelper.getActivityThread());
    }
}
