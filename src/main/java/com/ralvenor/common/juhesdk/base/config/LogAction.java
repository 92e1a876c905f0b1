/*
 * Integer event codes grouped into numeric ranges, most flows using three consecutive values for
 * start, success and fail: channel init 1004–1006, channel login 1011–1013, login 1014–1016, pay
 * 1021–1023 and channel pay 1024–1026, then the real-name checks at 1030–1034 and the upload group
 * at 1040–1044.
 */
package com.ralvenor.common.juhesdk.base.config;

public class LogAction {

    /* 初始化，登录，支付埋点:1004~~~1034  album上传：1040~~1044 */
    public static final int JH_CHANNEL_INIT = 1004;
    public static final int JH_CHANNEL_INIT_SUCCESS = 1005;
    public static final int JH_CHANNEL_INIT_FAIL = 1006;
    public static final int JH_CHANNEL_LOGIN = 1011;
    public static final int JH_CHANNEL_LOGIN_SUCCESS = 1012;
    public static final int JH_CHANNEL_LOGIN_FAIL = 1013;
    /**
     * The JH_LOGIN codes follow the JH_CHANNEL_LOGIN triple directly, so the login codes run from
     * 1011 to 1016 with no gaps.
     */
    public static final int JH_LOGIN = 1014;
    public static final int JH_LOGIN_SUCCESS = 1015;
    public static final int JH_LOGIN_FAIL = 1016;
    /**
     * Pay codes start at 1021, which leaves 1017 to 1020 unassigned between the login and pay
     * groups.
     */
    public static final int JH_PAY = 1021;
    public static final int JH_PAY_SUCCESS = 1022;
    public static final int JH_PAY_FAIL = 1023;
    public static final int JH_CHANNEL_PAY = 1024;
    public static final int JH_CHANNEL_PAY_SUCCESS = 1025;
    public static final int JH_CHANNEL_PAY_FAIL = 1026;
    //显示实名认证弹框
    public static final int SHOW_NAME_AUTHENTICATION_VIEW = 1030;
    //调用实名认证弹框隐藏显示
    public static final int NAME_AUTHENTICATION_VIEW_SWITCH = 1031;
    //实名认证
    public static final int NAME_AUTHENTICATION = 1032;
    //实名认证SUCCESS
    public static final int NAME_AUTHENTICATION_SUCCESS = 1033;
    //实名认证FAIL
    public static final int NAME_AUTHENTICATION_FAIL = 1034;

    //相册上传开始
    public final static int USER_INFO_REQUEST = 1040;
    //相册上传请求成功
    public final static int USER_INFO_REQUEST_SUCCESS = 1041;
    //相册上传请求失败
    public final static int USER_INFO_REQUEST_FAIL = 1042;
    //相册上传成功
    public final static int ALBUM_UPLOAD_SUCCESS = 1043;
    //相册上传失败
    public final static int ALBUM_UPLOAD_FAIL = 1044;

}
