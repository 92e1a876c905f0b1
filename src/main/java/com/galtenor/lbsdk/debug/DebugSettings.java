package com.galtenor.lbsdk.debug;

import android.content.Context;

import com.galtenor.lbsdk.settings.SettingsModule;
import com.galtenor.lbsdk.module.BaseModule;
import com.galtenor.lbsdk.storage.StorageUtil;

import java.io.File;

public class DebugSettings extends BaseModule {

    private int privacyState;
    private String debugPath;
    private boolean debugEnabled;

    public static String buildTmpFilesDir(Context ctx) {
        return "/data/local/tmp/" + ctx.getPackageName() + "/files";
    }

    private boolean resolveDebugDir() {
        Context ctx = getContext();

        String base = StorageUtil.getBasePath(ctx);
        String debugDir = base + "/lebian/.debug";
        File f = new File(debugDir);
        if (f.isDirectory()) {
            debugPath = f.getAbsolutePath();
            return true;
        }

        String tmpDir = buildTmpFilesDir(ctx);
        String fallback = tmpDir + "/lebian/.debug";
        File f2 = new File(fallback);
        boolean dirExists = f2.isDirectory();
        if (dirExists) {
            debugPath = f2.getAbsolutePath();
        }
        return dirExists;
    }

    private boolean isDebugAllowed() {
        if (isPrivacyMode()) {
            return true;
        }

        SettingsModule settings = (SettingsModule) getModule("GlobalSettings");
        if (settings.isReleaseMode()) {
            if (settings.getRegion() == 0) {
                return false;
            }
        }

        return true;
    }

    private boolean isPrivacyMode() {
        if (0 == privacyState) {
            Context ctx = getContext();
            String dir = ctx.getCacheDir().getParent();
            File probe = new File(dir, "lebian_privacy");
            privacyState = probe.exists() ? 2 : 1;
        }
        return 2 == privacyState;
    }

    @Override
    public void initialize() {
        super.initialize();
        if (isDebugAllowed()) {
            debugEnabled = resolveDebugDir();
        } else {
            debugEnabled = false;
        }
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public String getDebugPath() {
        if (!debugEnabled) {
            return null;
        }
        return debugPath;
    }

    public String getAssetsPath() {
        String debugDir = getDebugPath();
        if (debugDir == null) {
            return null;
        }
        return debugDir + "/assets";
    }
}
