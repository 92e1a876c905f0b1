/*
 * Integer action ids for tracking log events, grouped by numeric range: guide and user-open events
 * in 979–985, update download and merge steps from 3100, order check at 3200, ad events in
 * 3300–3309, and sdk calls in 2001–2010. Every id in the class is distinct. These are compile-time
 * constants, so Java copies their values into the classes that use them, and changing a number
 * needs those classes recompiled.
 */
package com.ralvenor.common.base.config;

/**
 * 日志埋点动作id
 */
public class LogAction {
    /**
     * Guide agreement; the guide ids are not declared in numeric order.
     */
    public static final int GUIDE_AGREE = 981;
    /**
     * 第一次拒绝
     */
    public static final int GUIDE_REFUSE_FIRST = 982;

    /**
     * Guide rethink, numbered between the first refusal (982) and the final refusal (984).
     */
    public static final int GUIDE_RETHINK = 983;

    public static final int GUIDE_REFUSE = 984;
    /**
     * Failure of the http request when opening a user.
     */
    public static final int OPEN_USER_HTTP_FAIL = 985;
    /**
     * 979 is the lowest guide-range id, though it is declared last.
     */
    public static final int OPEN_USER_GUIDE = 979;


    /**
     * 隐私协议已勾选
     */
    public static final int LB_PRIVACY_CHECKED = 3100;

    /**
     * 开始下载
     */
    public static final int LB_DOWNLOAD_START = 3101;

    /**
     * 出错
     */
    public static final int LB_ERROR = 3102;

    /**
     * 开始合并
     */
    public static final int LB_MERGE_START = 3103;
    /**
     * 合并结束
     */
    public static final int LB_MERGE_END = 3104;
    /**
     * 更新结束
     */
    public static final int LB_UPDATE_END = 3105;

    /**
     * 订单校验成功
     */
    public static final int ORDER_CHECK_SUCCESS = 3200;


    /*********ad**********/
    public static final int AD_REGISTER = 3301;

    /**
     * Ad pay; AD_INIT takes 3300, below this, though it is declared later.
     */
    public static final int AD_PAY = 3302;

    /**
     * 自定义事件
     */
    public static final int AD_SEND_CUSTOM_EVENT = 3303;

    /**
     * 初始化ad
     */
    public static final int AD_INIT= 3300;

    /**
     * 初始化ad成功
     */
    public static final int AD_INIT_SUCCESS = 3304;

    /**
     * 初始化失败
     */
    public static final int AD_INIT_FAILURE = 3305;

    /**
     * 上报ad成功
     */
    public static final int AD_SEND_EVENT_SUCCESS = 3306;

    /**
     * 上报ad事件失败
     */
    public static final int AD_SEND_EVENT_FAILURE = 3307;

    /**
     * ad其他错误
     */
    public static final int AD_OTHER_ERROR = 3308;

    /**
     * ad登录
     */
    public static final int AD_LOGIN = 3309;


    /***********sdk********************/
    /**
     * 初始化调用
     */
    public static final int TZ_SDK_INIT= 2001;
    /**
     * 初始化成功
     */
    public static final int TZ_SDK_INIT_SUCCESS = 2002;

    /**
     * 初始化失败
     */
    public static final int TZ_SDK_INIT_FAIL = 2003;

    /**
     * 登录调用
     */
    public static final int TZ_SDK_LOGIN = 2004;

    /**
     * 登录成功
     */
    public static final int TZ_SDK_LOGIN_SUCCESS = 2005;
    /**
     * 登录失败
     */
    public static final int TZ_SDK_LOGIN_FAILURE = 2006;

    /**
     * 游戏角色登入
     */
    public static final int TZ_SDK_ENTER_GAME = 2007;
    /**
     * 支付调用
     */
    public static final int TZ_SDK_PAY = 2008;

    public static final int TZ_SDK_PAY_SUCCESS = 2009;

    /**
     * Pay failure closes the sdk range at 2010.
     */
    public static final int TZ_SDK_PAY_FAILURE = 2010;
}
