package com.ralvenor.platform.config;

public class LogAction {

    
    /**H5 SDK 加载地址*/
    public static final int TZ_H5_SDK_LOAD_URL                  = 3002;
    /**H5 SDK 登录回调；用户登录成功之后的回调*/
    public static final int TZ_H5_SDK_LOGIN_CALLBACK            = 3003;
    
    /**H5 SDK 初始化；游戏使用 SDK 前置初始化*/
    public static final int TZ_H5_SDK_INIT                      = 3001;
    /**H5 SDK 游戏登录(游戏登录完成后回调)*/
    public static final int TZ_H5_SDK_LISTENER_GAME_LOGIN       = 3004;
    /**H5 SDK 切换区服(登录成功后，游戏中切换服务器账号回调)*/
    public static final int TZ_H5_SDK_LISTENER_SWITCH_SERVER    = 3005;
    /**H5 SDK 支付*/
    public static final int TZ_H5_SDK_LISTENER_PAY              = 3006;
    /**H5 SDK 上报角色信息(登录成功回调之后)*/
    public static final int TZ_H5_SDK_LISTENER_REPORT_ROLE_INFO = 3007;
    /**H5 SDK 角色升级*/
    public static final int TZ_H5_SDK_LISTENER_ROLE_UPGRADE     = 3008;
    /**H5 SDK 打开客服*/
    public static final int TZ_H5_SDK_LISTENER_OPEN_CUSTOMER    = 3009;
    /**H5 SDK 打开问卷*/
    public static final int TZ_H5_SDK_LISTENER_OPEN_WJX         = 3010;
    /**H5 SDK 来自游戏主体的事件*/
    public static final int TZ_H5_SDK_LISTENER_TZ_EVENT         = 3011;

    /**切换账号退出登录，游戏需要回到APP的登陆界面*/
    public static final int TZ_H5_SDK_LISTENER_SWITCH_ACCOUNT   = 3012;
    /**直接退出登录，游戏前往登录界面处理*/
    public static final int TZ_H5_SDK_LISTENER_EXIT_LOGIN       = 3013;
    /**复制到剪切板*/
    public static final int TZ_H5_SDK_LISTENER_ACTION_COPY      = 3014;
    /**删除文件缓存*/
    public static final int TZ_H5_SDK_LISTENER_DELETE_FILE_CACHE= 3015;
    /**游戏登录（不使用缓存）*/
    public static final int TZ_H5_SDK_LISTENER_GAME_LOGIN_NO_CACHE= 3016;
    /**删除全部缓存 Cookie 资源等*/
    public static final int TZ_H5_SDK_LISTENER_DELETE_ALL_CACHE= 3017;
    /**根据URL删除指定缓存*/
    public static final int TZ_H5_SDK_LISTENER_DELETE_CACHE_BY_URL= 3018;
    /**禁止H5缓存*/
    public static final int TZ_H5_SDK_LISTENER_CACHE_DISABLE= 3019;

    /**H5退款页面*/
    public static final int TZ_H5_SDK_LISTENER_SHOW_REFUND_PAGE= 3020;

    /**获取转账信息*/
    public static final int TZ_H5_SDK_LISTENER_GET_TRANSFER_INFO = 3021;

    public static final int TZ_H5_SDK_LISTENER_OPEN_URL = 3022;

    /**打开用户中心*/
    public static final int TZ_H5_SDK_LISTENER_OPEN_USER_CENTER=3023;

    /**显示弹窗*/
    public static final int TZ_H5_SDK_LISTENER_SHOW_POPUP_DIALOG=3024;

    /**H5事件转发到游戏*/
    public static final int TZ_H5_SDK_LISTENER_TRACK_EVENT = 3025;

    public static final int TZ_H5_SDK_LISTENER_GET_ALL_PRODUCTS_INFO = 3026;

    //显示客服页面
    public static final int TZ_H5_SDK_LISTENER_SHOW_CUSTOMER_SERVICE = 3027;

    public static final int TZ_H5_SDK_LISTENER_OPEN_ALBUM = 3028;

    public static final int TZ_H5_SDK_LISTENER_SHOW_TPP = 3031;
}
