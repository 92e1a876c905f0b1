package com.ralvenor.channel.ralvenor.plugin.wxlogin;

import android.content.Context;

import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.common.utils.MetadataHelper;
import com.ralvenor.platform.TZGamePlatform;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权登录（微信 OpenSDK）：拉起微信授权，授权结果的 code 交给回调。
 * 微信的应答由应用的 wxapi.WXEntryActivity 经 IWXAPI.handleIntent 交到 onResp。
 */
public class WxLoginPlugin implements IWXAPIEventHandler {

    private TzCallback<String> callback;

    private WxLoginPlugin() {
    }

    public static WxLoginPlugin getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final WxLoginPlugin INSTANCE = new WxLoginPlugin();
    }

    public void login(TzCallback<String> callback) {
        Context context = TZGamePlatform.getInstance().getAppContext();
        // 微信开放平台 appid，读取时去掉首字符
        String appId = MetadataHelper.getMetadataByName(context, "TZ_WX_APPID");
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        if (!api.isWXAppInstalled()) {
            callback.onFail(-1, "您还未安装微信客户端");
            return;
        }
        api.registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "tzsdk_wx_login";
        this.callback = callback;
        if (!api.sendReq(req)) {
            this.callback = null;
            callback.onFail(-1, "拉起微信失败");
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d("wx login resp: " + resp.errCode);
        if (callback == null || !(resp instanceof SendAuth.Resp)) {
            return;
        }
        TzCallback<String> cb = callback;
        callback = null;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            cb.onSuccess(((SendAuth.Resp) resp).code);
        } else {
            cb.onFail(resp.errCode, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消微信登录" : "微信授权失败");
        }
    }
}
