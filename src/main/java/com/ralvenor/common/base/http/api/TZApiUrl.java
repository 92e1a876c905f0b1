package com.ralvenor.common.base.http.api;

public class TZApiUrl {

    public static String SDK_LOG = "/log/button/click";

    public static String SDK_INIT = "/api/config";

    public static String SDK_LOGIN = "/sdk/login";

    public static String SDK_LOG_TT = "/log/tt";

    public static String SDK_REAL_AUTH = "/api/user/real_auth";

    public static String SDK_USER_INFO = "/api/user/info";

    public static String SDK_PAY = "/sdk/pay";

    public static String SDK_CHECK_ORDER = "/api/order/check";

    public static String SDK_REPORT_ACTION = "/log/client/report_action";

    public static String SDK_CONFIG2 = "/api/config2";

    public static String SDK_REORDER = "/sdk/repairorder";

    public static String SDK_CHECK_IMG_UPLOAD = "/policy_center/check_img_upload";

    public static String SDK_GAME_AUTH_CALLBACK = "/third_api/zijie/game_auth_callback";

    public static String SDK_GET_TRANSFER_INFO = "/redbag/user/gettransferinfo";

    public static String SDK_HOTFIX_CHECK = "/api/android/vr/check";

    public static String SDK_FORCE_UPDATE = "/api/android/vr/force_check";

    public static String SDK_GET_CERT = "/api/oaid/getCert";

    public static String SDK_ROLE_INFO = "/api/role/report";

    public static String SDK_DOUYINYUN_INFO = "/api/douyinyun/report";

    // 防沉迷轮询
    public static String SDK_ADDICTION = "/api/user/addiction";

    // 问卷、客服等活动链接
    public static String SDK_ACT_LINK = "/api/act/link";

    // 测试渠道账号登录、注册
    public static String SDK_ACCOUNT_LOGIN = "/ralvenor/account/login";

    public static String SDK_ACCOUNT_REGISTER = "/ralvenor/account/register";
}
