package com.ralvenor.common;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int black_text = 2131034205;
        public static int ralvenor_black = 2131034206;
        public static int ralvenor_btn_orange = 2131034207;
        public static int ralvenor_btn_orange2 = 2131034208;
        public static int ralvenor_context_grey = 2131034209;
        public static int ralvenor_gray_939 = 2131034210;
        public static int ralvenor_record_txt_color = 2131034212;
        public static int ralvenor_transparent = 2131034213;
        public static int ralvenor_white = 2131034214;
        public static int white = 2131034204;

        private color() {
        }
    }

    public static final class drawable {
        public static int tzcomm_account_login_title = 2131165291;
        public static int tzcomm_account_register_title = 2131165292;
        public static int tzcomm_bg_progress_load = 2131165293;
        public static int tzcomm_bg_sprint_agreen_commit = 2131165294;
        public static int tzcomm_bg_sprint_border = 2131165295;
        public static int tzcomm_close_icon = 2131165324;
        public static int tzcomm_down_img = 2131165325;
        public static int tzcomm_edt_idcard_icon = 2131165326;
        public static int tzcomm_edt_lock_icon = 2131165327;
        public static int tzcomm_edt_name_icon = 2131165328;
        public static int tzcomm_edt_user_icon = 2131165329;
        public static int tzcomm_error_icon = 2131165296;
        public static int tzcomm_goback_icon = 2131165330;
        public static int tzcomm_gray_btn_style = 2131165297;
        public static int tzcomm_image_login_log = 2131165298;
        public static int tzcomm_image_mutually = 2131165331;
        public static int tzcomm_layout_bg = 2131165299;
        public static int tzcomm_login_clock_img = 2131165300;
        public static int tzcomm_login_m_edit_bg = 2131165301;
        public static int tzcomm_login_m_edit_bg_no_border = 2131165302;
        public static int tzcomm_login_m_edit_select = 2131165303;
        public static int tzcomm_login_m_edit_sl = 2131165304;
        public static int tzcomm_login_pwd_hide = 2131165332;
        public static int tzcomm_login_pwd_show = 2131165333;
        public static int tzcomm_main_view_bg = 2131165334;
        public static int tzcomm_orange_btn_style = 2131165305;
        public static int tzcomm_orange_semicircle_bg = 2131165306;
        public static int tzcomm_phone_icon_img = 2131165307;
        public static int tzcomm_protect_guide_title = 2131165318;
        public static int tzcomm_real_authentication_title = 2131165319;
        public static int tzcomm_remind_title = 2131165320;
        public static int tzcomm_right_icon = 2131165308;
        public static int tzcomm_text_underline = 2131165309;
        public static int tzcomm_user_icon_img = 2131165310;
        public static int tzcomm_web_loading_white = 2131165335;
        public static int tzcomm_web_net_error = 2131165336;
        public static int tzcomm_web_progress_logo = 2131165311;

        private drawable() {
        }
    }

    public static final class id {
        public static int account_login = 2131230905;
        public static int bt_ly = 2131230906;
        public static int btn_log_out = 2131230907;
        public static int btn_login = 2131230908;
        public static int btn_next = 2131230909;
        public static int btn_pay = 2131230910;
        public static int edit_account = 2131230912;
        public static int edit_id_num = 2131230913;
        public static int edit_name = 2131230914;
        public static int edit_pwd = 2131230915;
        public static int edit_text = 2131230916;
        public static int iv_clear = 2131230917;
        public static int iv_delete_icon = 2131230919;
        public static int iv_delete_icon_layout = 2131230920;
        public static int iv_pull_down = 2131230921;
        public static int iv_type_icon = 2131230922;
        public static int li_account = 2131230923;
        public static int li_first_data = 2131230924;
        public static int li_pop = 2131230925;
        public static int li_pwd = 2131230926;
        public static int li_quanxian = 2131230927;
        public static int li_remind = 2131230928;
        public static int li_switch = 2131230929;
        public static int li_xieyi = 2131230930;
        public static int list_drop = 2131230931;
        public static int loading = 2131230932;
        public static int login_bt = 2131230933;
        public static int ly_guide = 2131230935;
        public static int ly_tips = 2131230936;
        public static int ly_username_register = 2131230937;
        public static int net_err_btn = 2131230938;
        public static int parent = 2131230939;
        public static int pay_webview = 2131230940;
        public static int progress = 2131230941;
        public static int pwd_hide = 2131230947;
        public static int reg_bt = 2131230948;
        public static int tv_consent = 2131230950;
        public static int tv_cy = 2131230951;
        public static int tv_exit = 2131230952;
        public static int tv_login_other = 2131230953;
        public static int tv_quanxian_title = 2131230954;
        public static int tv_real_name_content = 2131230955;
        public static int tv_rollback = 2131230956;
        public static int tv_time = 2131230957;
        public static int tv_turn_down = 2131230958;
        public static int tv_username = 2131230959;
        public static int tv_username_register = 2131230960;
        public static int tx_img = 2131230961;
        public static int tx_tips = 2131230962;
        public static int tx_tips_next = 2131230963;
        public static int tx_tv = 2131230964;
        public static int tz_load_fail_ly = 2131230965;
        public static int tz_notice_back_img = 2131230966;
        public static int tz_notice_back_ly = 2131230967;
        public static int tz_refresh_btn = 2131230968;
        public static int tz_wifi_ero_tx = 2131230971;
        public static int tz_wifi_img = 2131230972;
        public static int webview = 2131230902;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427368;
        public static int tzcomm_dialog_net_err = 2131427369;
        public static int tzcomm_full_webview_layout = 2131427370;
        public static int tzcomm_loading_dailog = 2131427371;
        public static int tzcomm_login_adapter_view = 2131427372;
        public static int tzcomm_login_select_view = 2131427373;
        public static int tzcomm_popup_container = 2131427374;
        public static int tzcomm_real_name_authentication_view = 2131427375;
        public static int tzcomm_test_login_layout = 2131427376;
        public static int tzcomm_test_pay_layout = 2131427377;
        public static int tzcomm_test_register_layout = 2131427378;
        public static int tzcomm_toast_bg = 2131427379;
        public static int tzcomm_user_protect_guide = 2131427380;

        private layout() {
        }
    }

    public static final class string {
        public static int is_debug = 2131492901;
        public static int is_privacy_title = 2131492902;
        public static int new_err_tips = 2131492903;
        public static int show_splash = 2131492904;
        public static int tips_ok = 2131492905;
        public static int tz_app_id = 2131492906;
        public static int tz_app_online = 2131492907;
        public static int tz_channel_id = 2131492908;
        public static int tz_init_fail_tips = 2131492909;
        public static int tz_is_overseas = 2131492910;
        public static int tz_no_network_tips = 2131492911;
        public static int tz_platform_debug = 2131492912;
        public static int tz_wx_app_id = 2131492914;

        private string() {
        }
    }

    public static final class style {
        public static int CenterButton = 2131558752;
        public static int Edt_style = 2131558753;
        public static int MiddleView_real_name = 2131558755;
        public static int tz_left_icon = 2131558756;
        public static int tz_platform_CenterButton = 2131558757;

        private style() {
        }
    }
}
