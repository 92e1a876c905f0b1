/*
 * Lazily builds one shared OkHttpClient with double-checked locking, so all callers of get() reuse
 * one instance with a 20-idle-connection pool and fixed timeouts.
 */
package com.ralvenor.tzlibrary.webview;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/**
 * 静默缓存加载专用的单例 OkHttpClient。
 *
 * <p>WebView 子资源的"缓存未命中 -> 回源网络"都通过这里的单例 client 同步拉取。
 * 它不做磁盘缓存，只设置超时、共享连接池与系统 UA。</p>
 */
final class OkHttpClientProvider {

    /**
     * Volatile so a thread reading it outside the lock sees a fully built client.
     */
    private static volatile OkHttpClient client;

    private OkHttpClientProvider() {
    }

    /** 读取系统属性 http.agent，失败时返回 null。 */
    private static String systemUserAgent() {
        try {
            return System.getProperty("http.agent");
        } catch (Exception ignored) {
            return null;
        }
    }

    static OkHttpClient get() {
        OkHttpClient local = client;
        if (local == null) {
            synchronized (OkHttpClientProvider.class) {
                // Re-read under the lock because another thread may have built the client while
                // this one waited.
                local = client;
                if (local == null) {
                    String userAgent = systemUserAgent();
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectionPool(new ConnectionPool(20, 5, TimeUnit.MINUTES))
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .cache(null);
                    // With a null or empty http.agent no interceptor is added and requests go out
                    // without the override.
                    if (!TextUtils.isEmpty(userAgent)) {
                        // header() replaces any User-Agent already on the request, so the system
                        // value wins.
                        builder.addInterceptor(chain -> chain.proceed(
                                chain.request().newBuilder().header("User-Agent", userAgent).build()));
                    }

                    local = builder.build();
                    client = local;
                }
            }
        }
        return local;
    }
}
