/*
 * Answers WebView requests from bundled assets under cache-res, where each resource is stored
 * under the MD5 key of its URL path and query plus a ".0" suffix. getCacheKey derives the key, and
 * containsAssetsCacheKey checks it against a lazily built, process-wide index. loadFromAssetsCache
 * opens the asset only after that check passes. The index is built once under the class lock from
 * index.bin, else from the hex text index, else from a directory listing, and it stays until
 * clearAssetsCache drops it. FileFilter supplies the MIME type and charset, and every response
 * carries the same read-only CORS header map.
 */
package com.ralvenor.tzlibrary.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 静态资源工具类（支持 assets 加载）
 * <p>
 * 职责：
 * <ul>
 *   <li>为 WebView 提供 assets 资源加载能力（assets/cache-res 目录）</li>
 *   <li>根据 URL 快速判断资源是否已预缓存（分桶索引查找）</li>
 *   <li>MD5 计算（资源命名）</li>
 *   <li>日志开关控制</li>
 * </ul>
 * <p>
 * 检索：优先使用 index.bin 二进制索引，其次文本索引 index，缺失或非法时回退目录检索。
 */
public class CacheUtils {

    /** 日志标签 */
    private static final String TAG = "WebViewUtils";

    // ==================== 配置 ====================

    /** MD5 长度（32 字符） */
    private static final int MD5_LENGTH = 32;

    /** 缓存文件后缀 */
    private static final String CACHE_FILE_SUFFIX = ".0";

    /** assets 中的静态资源目录 */
    private static final String CACHE_DIR = "cache-res";

    /** assets 预构建索引文件；小写 md5，每行一个，按 String 自然序排列 */
    private static final String INDEX_FILE = "index";

    /** assets 二进制索引文件；按 byte[] 自然序排列，每条是 16 字节 MD5 */
    private static final String INDEX_BIN_FILE = "index.bin";

    /** hex(MD5) 的最高 12 bit 分桶数量 */
    private static final int BUCKET_BITS = 12;
    /**
     * 4096 buckets, one for each value of the first three hex digits of a key.
     */
    private static final int BUCKET_COUNT = 1 << BUCKET_BITS;

    /**
     * Bytes per binary key: 32 hex characters pack into 16 bytes.
     */
    private static final int KEY_BYTES = MD5_LENGTH / 2;

    // ==================== 内部常量 ====================

    /** MD5 十六进制字符表 */
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    /** 是否启用日志（默认开启，Release 可通过 setLogEnabled(false) 关闭） */
    private static volatile boolean logEnabled = true;

    /**
     * MessageDigest keeps state between calls, so each thread gets its own instance; if MD5 is
     * unavailable, the thread's value is null and md5 returns an empty string.
     */
    private static final ThreadLocal<MessageDigest> MD5_DIGEST =
            new ThreadLocal<MessageDigest>() {
                @Override
                protected MessageDigest initialValue() {
                    try {
                        return MessageDigest.getInstance("MD5");
                    } catch (Exception e) {
                        Log.e(TAG, "创建MD5实例失败", e);
                        return null;
                    }
                }
            };

    /**
     * Written only while holding the CacheUtils class lock; volatile lets readers take a fully
     * built index without locking. Null means the index is not built yet or was dropped by
     * clearAssetsCache.
     */
    private static volatile AssetsIndex assetsIndex = null;

    /**
     * Returned but never stored when no Context is given or the directory listing fails. Its empty
     * name set makes every contains call false, and a later call with a Context retries the build.
     */
    private static final AssetsIndex EMPTY_INDEX =
            new AssetsIndex(null, null, Collections.<String>emptySet());

    /**
     * Shared by every response, and wrapped as unmodifiable so one caller cannot change the
     * headers other callers see.
     */
    private static final Map<String, String> CORS_HEADERS;

    static {
        Map<String, String> headers = new HashMap<>(4);
        headers.put("Access-Control-Allow-Headers", "X-Requested-With, Content-Type, Authorization");
        headers.put("Access-Control-Allow-Methods", "PUT,POST,GET,DELETE,OPTIONS");
        headers.put("Access-Control-Allow-Origin", "*");
        CORS_HEADERS = Collections.unmodifiableMap(headers);
    }

    // ==================== Assets 资源加载 ====================

    /**
     * 返回复用的 CORS 头（只读）。
     * 调用方如需修改，必须先 {@code new HashMap<>(...)} 复制后再改。
     */
    public static Map<String, String> corsHeaders() {
        return CORS_HEADERS;
    }

    /**
     * 设置是否打印日志
     */
    public static void setLogEnabled(boolean enabled) {
        // Only the MIME trace in loadFromAssetsCache checks this flag; the index logs and error
        // logs are written regardless.
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * 从 assets 加载静态资源
     */
    public static WebResourceResponse loadFromAssetsCache(
            Context context,
            Uri uri ,
            String cacheKey
    ) {

        // The index lookup runs before any asset is opened, so a URL with no bundled file returns
        // null without trying to open anything.
        if (context == null || uri == null || TextUtils.isEmpty(cacheKey)) return null;
        if (!containsAssetsCacheKey(context, cacheKey)) return null;

        String fileName = cacheKey + CACHE_FILE_SUFFIX;

        try {
            String assetPath = CACHE_DIR + "/" + fileName;

            // 获取 MIME 类型
            String url = uri.toString();
            // The type comes from the request URL, not the asset name, because every stored file
            // ends in ".0".
            String mimeType = FileFilter.getMimeType(url);
            // Only text types get a UTF-8 charset; binary responses pass a null encoding.
            String encoding = FileFilter.isTextResource(mimeType) ? "utf-8" : null;

            // The opened asset stream is not closed here; ownership passes to the returned
            // response.
            WebResourceResponse response = new WebResourceResponse(
                    mimeType,
                    encoding,
                    200,
                    "ok",
                    CORS_HEADERS,
                    context.getAssets().open(assetPath)
            );

            if (logEnabled) {
                Log.d(TAG, "MimeTrace type=assets url=" + url + " mimeType=" + mimeType + " encoding=" + encoding);
            }

            return response;

        } catch (IOException e) {
            Log.e(TAG, "加载assets资源失败: " + uri, e);
            return null;
        }
    }

    /**
     * 头部查找（大小写不敏感）
     */
    public static String headerValueIgnoreCase(Map<String, String> headers, String key) {
        // Linear scan that returns the first entry whose name matches, in the map's iteration
        // order; null when nothing matches or the input is empty.
        if (headers == null || headers.isEmpty() || TextUtils.isEmpty(key)) return null;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    // ==================== 资源命名与判断 ====================

    /**
     * 判断 MD5 对应的资源是否已预缓存到 assets。
     * <p>
     * 使用预排序 MD5 索引 + 首 3 个 hex 分桶；缺失索引时只探测一次目录并缓存文件名视图。
     *
     * @param context Context
     * @param md5     目标 MD5（小写十六进制，32 字符）
     * @return true=已预缓存，false=未预缓存
     */
    public static boolean containsAssetsCacheKey(Context context, String md5) {
        if (TextUtils.isEmpty(md5)) return false;
        // A null Context yields the empty index and false, and nothing is built.
        return getAssetsIndex(context).contains(md5);
    }

    /**
     * 提前建立索引，避免首个探测同时承担 IO 和建索引成本。
     */
    public static void warmUpAssetsIndex(Context context) {
        // Builds and caches the index on the calling thread, so this call does IO; later lookups
        // only read the cached field.
        getAssetsIndex(context);
    }

    private static AssetsIndex getAssetsIndex(Context context) {
        // Double-checked locking: the unlocked read serves the common case, and the check under
        // the lock stops two threads from building the index twice.
        AssetsIndex index = assetsIndex;
        if (index != null) return index;
        if (context == null) return EMPTY_INDEX;

        synchronized (CacheUtils.class) {
            if (assetsIndex != null) return assetsIndex;

            // Falls through to the directory listing when both index files are missing or
            // malformed, or when the keys are unsorted or duplicated.
            byte[] sortedKeys = loadSortedIndex(context);
            if (sortedKeys != null) {
                int[] buckets = buildBucketTable(sortedKeys);
                if (buckets != null) {
                    index = new AssetsIndex(sortedKeys, buckets, null);
                    Log.d(TAG, "assets索引加载完成，文件数=" + index.count);
                    assetsIndex = index;
                    return assetsIndex;
                }
            }

            // Fallback view holding the literal file names, each expected as md5 + ".0".
            Set<String> fileNames = new HashSet<>();
            try {
                String[] names = context.getAssets().list(CACHE_DIR);
                if (names != null) {
                    fileNames.addAll(Arrays.asList(names));
                }
            } catch (IOException e) {
                Log.e(TAG, "遍历assets/cache-res目录失败", e);
                // Not stored, so the next call tries the listing again.
                return EMPTY_INDEX;
            }

            Log.d(TAG, "assets索引缺失，回退遍历目录，文件数=" + fileNames.size());
            assetsIndex = new AssetsIndex(null, null, fileNames);
            return assetsIndex;
        }
    }

    private static byte[] loadSortedIndex(Context context) {
        // Accepted only as a non-empty whole number of 16-byte keys: 48 bytes gives 3 keys, while
        // 50 bytes is rejected and the text index is tried.
        byte[] binKeys = readAsset(context, INDEX_BIN_FILE);
        if (binKeys != null) {
            if (binKeys.length > 0 && binKeys.length % KEY_BYTES == 0) {
                return binKeys;
            }
            Log.w(TAG, "assets二进制索引长度非法: " + binKeys.length + "，尝试文本索引");
        }

        byte[] textKeys = readAsset(context, INDEX_FILE);
        return textKeys == null ? null : hexToKeys(textKeys);
    }

    private static byte[] readAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(CACHE_DIR + "/" + fileName)) {
            // available() is only an estimate, so the buffer may be too small or exactly right; 64
            // KiB is used when it reports nothing.
            int initial = in.available();
            byte[] buffer = new byte[initial > 0 ? initial : 64 * 1024];
            int len = 0;
            while (true) {
                // When the buffer is full, one byte is read to test for end of stream before
                // doubling, so an exact-size estimate never triggers a copy.
                if (len == buffer.length) {
                    int next = in.read();
                    if (next == -1) break;
                    buffer = Arrays.copyOf(buffer, buffer.length * 2);
                    buffer[len++] = (byte) next;
                    continue;
                }

                int read = in.read(buffer, len, buffer.length - len);
                if (read > 0) {
                    len += read;
                    continue;
                }
                // A zero-byte read would repeat forever, so it ends the loop with what is already
                // buffered.
                if (read == 0) {
                    Log.w(TAG, "读取assets索引时流返回0字节，提前结束: " + fileName);
                    break;
                }
                break;
            }
            // Trims the array to the bytes actually read, unless the buffer was filled exactly.
            return len == buffer.length ? buffer : Arrays.copyOf(buffer, len);
        } catch (IOException e) {
            Log.d(TAG, "assets索引不可用: " + fileName + " " + e.getMessage());
            return null;
        }
    }

    /**
     * Compacts the hex digits into the front of the input array itself, overwriting it. Whitespace
     * and line breaks are skipped, and A-F are folded to lowercase.
     */
    private static byte[] hexToKeys(byte[] text) {
        int w = 0;
        for (int i = 0; i < text.length; i++) {
            byte b = text[i];
            if (b == '\r' || b == '\n' || b == ' ' || b == '\t') continue;
            if (b >= 'A' && b <= 'F') b = (byte) (b + ('a' - 'A'));
            if ((b >= '0' && b <= '9') || (b >= 'a' && b <= 'f')) {
                text[w++] = b;
                continue;
            }
            // Any other character rejects the whole text index.
            Log.w(TAG, "assets文本索引含非法字符，改为遍历目录");
            return null;
        }

        // Requires whole 32-digit keys: 64 digits gives 2 keys, while 40 digits is rejected.
        if (w == 0 || w % (MD5_LENGTH) != 0) {
            Log.w(TAG, "assets文本索引长度非法: " + w + "，改为遍历目录");
            return null;
        }

        // Pairs digits into bytes, so "a3" becomes 0xa3; buildBucketTable checks the order
        // afterwards.
        byte[] keys = new byte[w / 2];
        for (int i = 0; i < keys.length; i++) {
            int h = hexVal(text[i * 2]) << 4;
            keys[i] = (byte) (h | hexVal(text[i * 2 + 1]));
        }
        return keys;
    }

    /**
     * Builds a prefix-sum table of 4097 slots, so the keys of bucket b sit at indexes from
     * bucketStart[b] up to, but not including, bucketStart[b+1]. It also checks that the keys are
     * strictly ascending as unsigned bytes.
     */
    private static int[] buildBucketTable(byte[] keys) {
        int count = keys.length / KEY_BYTES;
        int[] buckets = new int[BUCKET_COUNT + 1];

        for (int i = 0; i < count; i++) {
            int off = i * KEY_BYTES;
            // A result of zero also fails, so duplicate keys disqualify the index just as
            // out-of-order keys do.
            if (i > 0 && compareKeys(keys, off - KEY_BYTES, off) >= 0) {
                Log.w(TAG, "assets索引未按升序排列，改为遍历目录");
                return null;
            }
            // Takes the top 12 bits: bytes 0xAB 0xCD give (0xAB << 4) | 0xC = 0xABC = 2748, the
            // same bucket that bucketLookup derives from the hex prefix "abc".
            int bucket = ((keys[off] & 0xff) << BUCKET_BITS >>> 8)
                    | ((keys[off + 1] & 0xff) >>> 4);
            // Counting at b+1 leaves slot 0 at zero, so after the prefix sum slot b holds the
            // start of bucket b.
            buckets[bucket + 1]++;
        }
        // Example: 2 keys in bucket 0 and 1 key in bucket 1 give slots 0, 2, 3, so bucket 1 covers
        // index 2 only.
        for (int i = 0; i < BUCKET_COUNT; i++) {
            buckets[i + 1] += buckets[i];
        }
        return buckets;
    }

    /**
     * Unsigned byte-by-byte comparison of two keys in the same array, returning a negative, zero
     * or positive difference.
     */
    private static int compareKeys(byte[] keys, int aOff, int bOff) {
        for (int i = 0; i < KEY_BYTES; i++) {
            int diff = (keys[aOff + i] & 0xff) - (keys[bOff + i] & 0xff);
            if (diff != 0) return diff;
        }
        return 0;
    }

    /**
     * 计算字符串的 MD5（小写十六进制，32 字符）
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MD5_DIGEST.get();
            // The empty result makes containsAssetsCacheKey answer false and loadFromAssetsCache
            // return null.
            if (digest == null) return "";

            // Clears any leftover state in this thread's reused digest.
            digest.reset();
            byte[] bytes = digest.digest(str.getBytes(StandardCharsets.UTF_8));

            // Each byte becomes two lowercase hex digits, high nibble first, so 16 bytes give the
            // 32-character key the index expects.
            char[] chars = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i] & 0xFF;
                chars[i * 2]     = HEX_CHARS[b >>> 4];
                chars[i * 2 + 1] = HEX_CHARS[b & 0x0F];
            }
            return new String(chars);
        } catch (Exception e) {
            Log.e(TAG, "MD5计算失败", e);
            return "";
        }
    }

    /**
     * 生成缓存 key（基于 URL 的 path + query）。
     * <p>
     * MD5 计算使用线程局部的 {@link MessageDigest} 单例，避免每次创建新实例。
     */
    public static String getCacheKey(String url) {
        if (TextUtils.isEmpty(url)) return "";
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        String query = uri.getQuery();
        // A URL with no path hashes the whole string instead.
        if (TextUtils.isEmpty(path)) {
            return md5(url);
        }
        String cacheKey = TextUtils.isEmpty(query) ? path : (path + "?" + query);
        return md5(cacheKey);
    }

    /**
     * 清理 assets 缓存索引（强制重新加载）
     */
    public static void clearAssetsCache() {
        // The lock keeps the reset from interleaving with a build in progress; the next lookup
        // rebuilds the index from assets.
        synchronized (CacheUtils.class) {
            assetsIndex = null;
        }
        Log.d(TAG, "清理assets缓存");
    }

    /**
     * Accepts lowercase digits only and returns -1 for anything else, uppercase included.
     */
    private static int hexVal(int ch) {
        if (ch >= '0' && ch <= '9') return ch - '0';
        if (ch >= 'a' && ch <= 'f') return ch - 'a' + 10;
        return -1;
    }

    /**
     * Takes one of two shapes: a sorted key array with its bucket table, or a set of file names
     * when sortedKeys is null.
     */
    private static final class AssetsIndex {
        private final byte[] sortedKeys;
        private final int count;
        private final int[] bucketStart;
        private final Set<String> fileNames;

        AssetsIndex(byte[] sortedKeys, int[] bucketStart, Set<String> fileNames) {
            this.sortedKeys = sortedKeys;
            this.count = sortedKeys == null ? 0 : sortedKeys.length / KEY_BYTES;
            this.bucketStart = bucketStart;
            this.fileNames = fileNames;
        }

        boolean contains(String md5) {
            if (sortedKeys != null) {
                // The length must be exactly 32, so every charAt in the lookup stays in range.
                return md5.length() == MD5_LENGTH && bucketLookup(md5);
            }
            // A missing or empty set always answers false.
            return fileNames != null
                    && !fileNames.isEmpty()
                    && fileNames.contains(md5 + CACHE_FILE_SUFFIX);
        }

        private boolean bucketLookup(String md5) {
            int h0 = hexVal(md5.charAt(0));
            int h1 = hexVal(md5.charAt(1));
            int h2 = hexVal(md5.charAt(2));
            // An invalid digit returns -1, which makes the OR negative, so one test rejects all
            // three digits.
            int bad = h0 | h1 | h2;
            if (bad < 0) return false;

            int bucket = (h0 << 8) | (h1 << 4) | h2;
            int lo = bucketStart[bucket];
            int hi = bucketStart[bucket + 1];
            // Linear scan within the bucket; every key in the slice shares the first 12 bits.
            while (lo < hi) {
                if (equalsAt(lo, md5)) return true;
                lo++;
            }
            return false;
        }

        private boolean equalsAt(int index, String md5) {
            int base = index * KEY_BYTES;
            // 首字节已由分桶确定，从第 2 个字节开始比较
            for (int i = 1; i < KEY_BYTES; i++) {
                // Byte 1 is still compared because the bucket fixes only its high half. An invalid
                // digit gives a negative value that no stored byte (0 to 255) can equal.
                int want = (hexVal(md5.charAt(i * 2)) << 4) | hexVal(md5.charAt(i * 2 + 1));
                if ((sortedKeys[base + i] & 0xff) != want) return false;
            }
            return true;
        }
    }
}
