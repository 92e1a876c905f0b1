package com.ralvenor.channel.ralvenor.plugin.alilogin.aliphonenumberlogin;

/**
 * 阿里云号码认证（一键登录）SDK 的替身（stand-in）：该 SDK 不在本构建内，初始化从不成功。
 */
public class AliOauthLoginPlugin {

    private AliOauthLoginPlugin() {
    }

    public static AliOauthLoginPlugin getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final AliOauthLoginPlugin INSTANCE = new AliOauthLoginPlugin();
    }

    public boolean isInitSuccess() {
        return false;
    }
}
