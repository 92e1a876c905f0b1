package com.galtenor.lbsdk.settings;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.galtenor.lbsdk.base.ConfigUtil;
import com.galtenor.lbsdk.module.BaseModule;

/* 乐变全局设置模块（以 "GlobalSettings" 注册）：区域与 SSL 模式取自清单 meta-data（LB_REGION、LB_SSL_MODE，默认 0），
 * 宿主不可调试即为发布模式 */
public class SettingsModule extends BaseModule {

    public int getRegion() {
        return getInt("LB_REGION");
    }

    public boolean isReleaseMode() {
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    // 1 = 用 assets 里 lebian/crt 的自签证书
    public int getSslMode() {
        return getInt("LB_SSL_MODE");
    }

    private int getInt(String key) {
        Bundle meta = ConfigUtil.getMetaData(getContext());
        return meta == null ? 0 : meta.getInt(key, 0);
    }
}
