package com.galtenor.lbsdk.storage;

import android.content.Context;

import java.io.File;

/* 乐变的存储目录：外部存储上应用自己的 files 目录，没有外部存储时用内部 files 目录 */
public class StorageUtil {

    public static String getBasePath(Context ctx) {
        File dir = ctx.getExternalFilesDir(null);
        return (dir != null ? dir : ctx.getFilesDir()).getAbsolutePath();
    }
}
