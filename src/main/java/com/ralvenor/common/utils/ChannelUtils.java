package com.ralvenor.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ralvenor.common.api.ChannelApi;
import com.ralvenor.common.channel.TestGameSdk;

/**
 * 渠道查找：清单里的渠道模块名（TZ_CHANNEL_MODULE，未配置时用 TZ_CHANNEL）决定渠道 SDK。
 * tianzongtest 为测试渠道；模块名 X 对应 com.ralvenor.channel.X.GameSdk。
 */
public class ChannelUtils {

    public static ChannelApi getChannelApi(Context context) {
        String moduleName = MetadataHelper.getChannelModuleName(context);
        if (TextUtils.isEmpty(moduleName)) {
            return null;
        }
        if ("tianzongtest".equals(moduleName)) {
            return TestGameSdk.getInstance();
        }
        try {
            return (ChannelApi) Class.forName("com.ralvenor.channel." + moduleName + ".GameSdk")
                    .getMethod("getTzInstance").invoke(null);
        } catch (Exception e) {
            LogUtils.e("渠道 " + moduleName + " 加载失败：" + e);
            return null;
        }
    }
}
