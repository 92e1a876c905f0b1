package com.ralvenor.tzlibrary;

import android.app.Application;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.ralvenor.tzlibrary.View.IMyBridgeWebViewListener;
import com.ralvenor.tzlibrary.utils.CacheUtils;
import com.ralvenor.tzlibrary.webview.CacheManager;
import com.ralvenor.tzlibrary.webview.CustomWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

import server.Await;
import server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static String read(WebResourceResponse res) throws Exception {
        try (InputStream in = res.getData()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static boolean cached(String url) {
        try {
            return CacheManager.diskLruCache.get(CacheUtils.getCacheKey(url)) != null;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Test
    public void servesFromAssetsThenDiskThenNetworkAndClears() throws Exception {
        SdkServer server = SdkServer.start();
        CacheManager.getInstance().setCacheEnabled(false);
        CacheManager.getInstance().setCacheEnabled(true);
        CustomWebViewClient client = new CustomWebViewClient(app, new BridgeWebView(app), new IMyBridgeWebViewListener() {
            public void dataListener(String json) { }
            public void loadErrorListener(String description) { }
            public void loadFinish(String url) { }
        });
        String base = server.baseUrl() + "/game/";

        // 打包在 assets 的资源不走网络
        WebResourceResponse bundled = client.shouldInterceptRequest(null, get(base + "main.js"));
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/game/main.js")), StandardCharsets.UTF_8), read(bundled));
        assertTrue(server.requests("/game/main.js").isEmpty());

        // 首次从网络加载并写入磁盘，再次从磁盘读取
        String logo = base + "logo.svg?v=1";
        int fetched = server.requests("/game/logo.svg").size();
        WebResourceResponse fromNet = client.shouldInterceptRequest(null, get(logo));
        assertTrue(read(fromNet).contains("<svg"));
        assertEquals(fetched + 1, server.requests("/game/logo.svg").size());
        Await.until(() -> cached(logo));
        assertTrue(read(client.shouldInterceptRequest(null, get(logo))).contains("<svg"));
        assertEquals(fetched + 1, server.requests("/game/logo.svg").size());

        assertTrue(CacheManager.getInstance().deleteCacheByUrl(logo));
        assertFalse(CacheManager.getInstance().deleteCacheByUrl(logo));
        client.shouldInterceptRequest(null, get(logo));
        assertEquals(fetched + 2, server.requests("/game/logo.svg").size());
        Await.until(() -> cached(logo));

        CacheManager.getInstance().deleteAllCache();
        assertFalse(cached(logo));

        // 禁用缓存后交给 WebView 自己加载
        CacheManager.getInstance().setCacheEnabled(false);
        assertNull(client.shouldInterceptRequest(null, get(logo)));
        assertNull(CacheManager.diskLruCache);
        CacheManager.getInstance().setCacheEnabled(true);
    }
}
