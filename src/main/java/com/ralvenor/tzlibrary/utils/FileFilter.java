/*
 * Guesses a MIME type from the extension of a URL's last path segment. It checks a small custom
 * map before Android's MimeTypeMap and falls back to application/octet-stream. isTextResource then
 * decides whether a type needs a charset.
 */
package com.ralvenor.tzlibrary.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 资源类型工具
 * <p>
 * 根据 URL 推断 MIME 类型，并判断是否为文本资源
 */
public class FileFilter {

    /**
     * 扩展名到 MIME 类型映射（补充 Android 默认不支持的）
     */
    private static final Map<String, String> CUSTOM_MIME_TYPES = new HashMap<>();

    static {
        // 只添加 Android 可能不支持的类型
        CUSTOM_MIME_TYPES.put("webp", "image/webp");
    }

    /**
     * 判断是否为文本类型资源（需要特殊处理 charset）
     */
    public static boolean isTextResource(String mimeType) {
        return mimeType != null && (mimeType.startsWith("text/") ||
                mimeType.equals("application/json") ||
                mimeType.equals("application/javascript") ||
                mimeType.equals("application/xml"));
    }


    /**
     * 根据 URL 获取 MIME 类型（优先使用自定义映射，其次 Android 系统方法）。
     */
    public static String getMimeType(String url) {
        if (TextUtils.isEmpty(url)) {
            return "application/octet-stream";
        }

        int end = url.length();
        int q = url.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = url.indexOf('#');
        if (h >= 0 && h < end) {
            end = h;
        }

        // Continuing the example, the extension "webp" hits the custom map and gives image/webp.
        String extension = getExtension(url.substring(0, end));

        // 1. 优先使用自定义映射（补充 Android 不支持的类型）
        String mimeType = CUSTOM_MIME_TYPES.get(extension);
        if (!TextUtils.isEmpty(mimeType)) {
            return mimeType;
        }

        // 2. 使用 Android 系统方法
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (!TextUtils.isEmpty(mimeType)) {
            return mimeType;
        }

        // 3. 默认返回二进制流
        return "application/octet-stream";
    }

    private static String getExtension(String path) {
        // Dropping the directories keeps a dot in a folder name, as in "/v1.2/file", from being
        // read as an extension.
        int slash = path.lastIndexOf('/');
        if (slash >= 0) {
            path = path.substring(slash + 1);
        }
        int dot = path.lastIndexOf('.');
        // No dot or a trailing dot yields "", which neither map knows, so the default type
        // follows.
        if (dot < 0 || dot == path.length() - 1) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
