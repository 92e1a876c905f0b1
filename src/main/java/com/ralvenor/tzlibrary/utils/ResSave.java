/*
 * Accepts a URI only when its string starts with "http", its path is outside "/yibo/", and its
 * last segment has an extension that is not one of the listed video types.
 */
package com.ralvenor.tzlibrary.utils;

import android.net.Uri;
import android.text.TextUtils;

public class ResSave {

    private static final String[] VIDEO_EXTENSIONS = {
            ".mp4", ".webm", ".mov", ".flv", ".m3u8", ".ts",
            ".mkv", ".avi", ".3gp", ".m4v", ".mpg", ".mpeg"
    };

    public static boolean isSave(Uri uri) {
        if (uri == null) return false;

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) return false;
        if (path.startsWith("/yibo/")) return false;

        if (!uri.toString().startsWith("http") && !uri.toString().startsWith("https")) return false;

        // 获取文件名
        int slash = path.lastIndexOf('/');
        if (slash >= 0) path = path.substring(slash + 1);

        // 提取扩展名
        int dot = path.lastIndexOf('.');
        // Rejects a name whose only dot is the first character, such as ".mp4", or whose dot is
        // the last character.
        if (dot <= 0 || dot >= path.length() - 1) return false;

        // Case-insensitive: "/a/Clip.MP4" becomes "clip.mp4" and is rejected.
        String lowerPath = path.toLowerCase();
        for (String ext : VIDEO_EXTENSIONS) {
            if (lowerPath.endsWith(ext)) return false;
        }

        return true;
    }
}
