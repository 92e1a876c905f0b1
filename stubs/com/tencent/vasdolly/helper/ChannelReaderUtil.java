package com.tencent.vasdolly.helper;

import android.content.Context;
import android.text.TextUtils;

import java.util.zip.ZipFile;

/**
 * Stand-in for Tencent VasDolly's channel reader (no registry reached here serves it): the channel is
 * the text written into the installed APK's zip comment; null when there is none.
 */
public class ChannelReaderUtil {

    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return TextUtils.isEmpty(comment) ? null : comment.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
