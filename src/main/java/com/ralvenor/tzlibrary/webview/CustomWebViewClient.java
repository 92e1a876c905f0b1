/*
 * Intercepts WebView sub-resource loads and serves them from local caches when it can, and
 * forwards page errors and page-finish events to the listener. For each request,
 * shouldInterceptRequest first lets the default path handle requests that ResSave rejects, non-GET
 * requests, Range requests, and cases where caching is off or the DiskLruCache is null. It then
 * tries an assets cache, then a DiskLruCache entry whose stored length must match the body file,
 * and finally an OkHttp fetch. A network body is returned from memory at once and written to disk
 * later through CacheManager.postDiskWrite. Each disk entry keeps the body at index 0 and a JSON
 * metadata record at index 1.
 */
package com.ralvenor.tzlibrary.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.ralvenor.tzlibrary.View.IMyBridgeWebViewListener;
import com.ralvenor.tzlibrary.utils.CacheUtils;
import com.ralvenor.tzlibrary.utils.FileFilter;
import com.ralvenor.tzlibrary.utils.ResSave;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.internal.cache.DiskLruCache;

import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView 请求拦截器：把可缓存的 GET 子资源请求代理到 DiskLruCache，
 * 未命中时回源网络并异步落盘。
 */
public class CustomWebViewClient extends BridgeWebViewClient {

    private final Context context;
    private final IMyBridgeWebViewListener iMyBridgeWebViewListener;

    public CustomWebViewClient(Context context, BridgeWebView webView, IMyBridgeWebViewListener iMyBridgeWebViewListener) {
        super(webView);
        this.context = context;
        this.iMyBridgeWebViewListener = iMyBridgeWebViewListener;
        // The disk cache is initialised at construction, but shouldInterceptRequest still checks
        // diskLruCache for null before using it.
        CacheManager.getInstance().initDiskLruCache(context);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        super.onPageStarted(view, url, bitmap);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        String[] array = request.getUrl().toString().split("\\?");
        if (array.length != 2 || !array[0].endsWith("html")) {
            return;
        }
        iMyBridgeWebViewListener.loadErrorListener(error.getDescription().toString());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // This older overload reports every error, with no URL filtering.
        iMyBridgeWebViewListener.loadErrorListener(description);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        iMyBridgeWebViewListener.loadFinish(url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        boolean isSave = ResSave.isSave(request.getUrl());

        if (CacheUtils.isLogEnabled()) log("加载资源--->" + url + " isSave:" + isSave);

        if (!isSave) return super.shouldInterceptRequest(view, request);

        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            log("非GET请求不走缓存，直接放行: " + request.getMethod() + " " + url);
            return super.shouldInterceptRequest(view, request);
        }
        // A Range request wants part of a body, but entries here store whole 200 bodies only, so
        // such requests skip the cache.
        if (hasRangeHeader(request)) {
            log("Range请求不走缓存，直接放行: " + url);
            return super.shouldInterceptRequest(view, request);
        }

        if (!CacheManager.getInstance().isCacheEnabled()) {
            log("缓存已禁用，直接从网络加载: " + url);
            return super.shouldInterceptRequest(view, request);
        }

        DiskLruCache cache = CacheManager.diskLruCache;
        if (cache == null) return super.shouldInterceptRequest(view, request);

        try {
            String cacheKey = CacheUtils.getCacheKey(url);
            if (TextUtils.isEmpty(cacheKey)) {
                log("cacheKey计算失败，不走缓存: " + url);
                return super.shouldInterceptRequest(view, request);
            }

            // The assets cache is checked before the disk cache, so a packaged copy wins over a
            // downloaded one.
            WebResourceResponse res = CacheUtils.loadFromAssetsCache(context, request.getUrl(), cacheKey);
            if (res != null) {
                return res;
            }

            DiskLruCache.Snapshot snapshot = cache.get(cacheKey);
            if (snapshot != null) {
                try {
                    // Index 1 holds the JSON metadata written by writeToDiskCache, read whole as
                    // UTF-8.
                    okio.BufferedSource bufferedSource = Okio.buffer(snapshot.getSource(1));
                    String metadataStr = bufferedSource.readUtf8();
                    bufferedSource.close();

                    JSONObject metadata = new JSONObject(metadataStr);
                    int cachedLength = metadata.getInt("length");

                    // The body is read straight from the entry's ".0" file by path. Its size must
                    // equal the recorded length: metadata 2048 with a 2048-byte file passes, while
                    // a 1500-byte file gets the entry deleted and a network refetch.
                    File cacheFile = new File(cache.getDirectory(), cacheKey + ".0");
                    if (cachedLength == cacheFile.length()) {
                        // This stream is opened on the file itself, not on the snapshot, so
                        // closing the snapshot in finally leaves the returned stream readable.
                        InputStream inputStream = Okio.buffer(Okio.source(cacheFile)).inputStream();
                        if (CacheUtils.isLogEnabled()) log("本地文件校验通过，使用本地文件缓存: " + url);
                        CacheManager.getInstance().recordCacheHit(cacheKey);
                        // The fallback is null. If the stored content type is missing or empty,
                        // the MIME type is guessed from the URL.
                        String contentType = metadata.optString("content_type", null);
                        return createWebResourceResponse(url, "磁盘缓存", inputStream,
                                TextUtils.isEmpty(contentType) ? FileFilter.getMimeType(url) : contentType);
                    } else {
                        log("本地文件长度校验失败，删除本地文件： " + url);
                        CacheManager.getInstance().deleteCacheByUrl(url);
                    }
                } catch (IOException e) {
                    log("本地缓存读取失败，删除本地文件： " + url + " " + e.getMessage());
                    CacheManager.getInstance().deleteCacheByUrl(url);
                } catch (JSONException e) {
                    log("缓存元数据损坏，删除缓存： " + url);
                    CacheManager.getInstance().deleteCacheByUrl(url);
                } finally {
                    // The snapshot is closed on every path, including the early return of a hit.
                    snapshot.close();
                }
            }

            // Reached on a miss, or after a bad entry was deleted.
            WebResourceResponse networkResponse = fetchAndCacheNetworkResource(url, cacheKey);
            if (networkResponse != null) return networkResponse;

            return super.shouldInterceptRequest(view, request);

        } catch (Exception e) {
            e.printStackTrace();
            return super.shouldInterceptRequest(view, request);
        }
    }

    private WebResourceResponse fetchAndCacheNetworkResource(String url, String cacheKey) {
        okhttp3.Response response = null;
        try {
            okhttp3.Request request = new okhttp3.Request.Builder().url(url).get().build();
            response = OkHttpClientProvider.get().newCall(request).execute();
            // Only 200 responses are served and cached here. A null return makes the caller use
            // default loading.
            if (response.code() != 200) return null;

            okhttp3.ResponseBody body = response.body();
            if (body == null) return null;
            // The whole body is read into memory. The same array feeds both the response and the
            // deferred disk write.
            byte[] sourceBytes = body.bytes();
            // The raw header, possibly null, is what gets stored. The URL-based guess is used only
            // for this response.
            String resolvedType = response.header("Content-Type");
            String mime = TextUtils.isEmpty(resolvedType) ? FileFilter.getMimeType(url) : resolvedType;

            CacheManager.postDiskWrite(sourceBytes.length, () -> writeToDiskCache(url, cacheKey, sourceBytes, resolvedType));

            return createWebResourceResponse(url, "网络请求", new ByteArrayInputStream(sourceBytes), mime);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the response here is safe because the body bytes were already copied out.
            if (response != null) response.close();
        }
    }

    private boolean hasRangeHeader(WebResourceRequest request) {
        return CacheUtils.headerValueIgnoreCase(request.getRequestHeaders(), "Range") != null;
    }

    /**
     * Runs later, via postDiskWrite, and rechecks the cache because it may be null by then.
     */
    private static void writeToDiskCache(String url, String cacheKey, byte[] sourceBytes, String contentType) {
        DiskLruCache cache = CacheManager.diskLruCache;
        if (cache == null) return;

        DiskLruCache.Editor editor = null;
        try {
            editor = cache.edit(cacheKey);
            // edit returns null while another edit of the same key is open, so this write is then
            // skipped.
            if (editor != null) {
                try (okio.BufferedSink sink = Okio.buffer(editor.newSink(0))) {
                    sink.write(sourceBytes);
                }
                JSONObject metadata = new JSONObject();
                metadata.put("length", sourceBytes.length);
                metadata.put("url", url);
                metadata.put("cache_time", CacheManager.getCurrentTime());
                // A null contentType leaves the key out of the JSON, which is why the reader falls
                // back with optString.
                metadata.put("content_type", contentType);
                try (okio.BufferedSink sink = Okio.buffer(editor.newSink(1))) {
                    sink.writeUtf8(metadata.toString());
                }
                // Commit comes only after both sinks are closed, so a reader never sees a body
                // without its metadata.
                editor.commit();
            }
        } catch (Exception e) {
            log("写入磁盘缓存失败: " + url + " " + e.getMessage());
            if (editor != null) {
                try {
                    // Abort discards the partly written entry. Its own failure is ignored because
                    // nothing more can be done.
                    editor.abort();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** 拆分 Content-Type 中的 mime 与 charset，文本资源默认 utf-8，并附带 CORS 头。 */
    private WebResourceResponse createWebResourceResponse(String url, String tag, InputStream inputStream, String mimeType) {
        String charset = null;
        String baseMime;
        // For example, "text/html; charset=GBK" gives baseMime "text/html" and charset "GBK".
        // "text/css" has no ";" and is kept whole.
        if (mimeType != null && mimeType.contains(";")) {
            String[] parts = mimeType.split(";");
            baseMime = parts[0].trim();
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i].trim();
                if (part.startsWith("charset=")) {
                    // 8 is the length of "charset=". The match is case-sensitive, and only the
                    // first charset parameter is used.
                    charset = part.substring(8).trim();
                    break;
                }
            }
        } else {
            baseMime = mimeType;
        }
        // A text resource with no declared charset is served as utf-8. Other types keep whatever
        // charset was found, possibly null.
        String encoding = charset == null && FileFilter.isTextResource(baseMime) ? "utf-8" : charset;
        if (CacheUtils.isLogEnabled()) {
            log("MimeTrace type=" + tag + " url=" + url + " mimeType=" + baseMime + " encoding=" + encoding);
        }
        // Every response made here reports status 200 "ok" and carries the CORS headers from
        // CacheUtils.
        return new WebResourceResponse(baseMime, encoding, 200, "ok", CacheUtils.corsHeaders(), inputStream);
    }

    private static void log(String message) {
        // Some callers check isLogEnabled first, but others log without that check.
        Log.i("TZ", message);
    }
}
