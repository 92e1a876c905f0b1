package com.ralvenor.platform.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ralvenor.channel.ralvenor.plugin.wxlogin.WxLoginPlugin;
import com.ralvenor.common.utils.MetadataHelper;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调入口：微信把授权应答发到 应用包名.wxapi.WXEntryActivity，
 * 交给 OpenSDK 解析后由 WxLoginPlugin.onResp 处理，随即关闭
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = MetadataHelper.getMetadataByName(this, "TZ_WX_APPID");
        WXAPIFactory.createWXAPI(this, appId, true).handleIntent(getIntent(), WxLoginPlugin.getInstance());
        finish();
    }
}
