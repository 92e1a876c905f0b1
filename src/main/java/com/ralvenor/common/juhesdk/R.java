package com.ralvenor.common.juhesdk;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black_text = 2131034205;
        public static int ralvenor_btn_orange = 2131034207;
        public static int ralvenor_context_grey = 2131034209;
        public static int ralvenor_gray_939 = 2131034210;
        public static int ralvenor_real_name_text_grey = 2131034211;
        public static int ralvenor_white = 2131034214;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int tzjh_back_left_image = 2131165321;
        public static int tzjh_bg_progress_load = 2131165312;
        public static int tzjh_close_icon = 2131165337;
        public static int tzjh_edt_idcard_icon = 2131165338;
        public static int tzjh_edt_name_icon = 2131165339;
        public static int tzjh_error_icon = 2131165340;
        public static int tzjh_heathy_remind_title = 2131165322;
        public static int tzjh_image_mutually = 2131165341;
        public static int tzjh_login_m_edit_bg = 2131165313;
        public static int tzjh_login_m_edit_select = 2131165314;
        public static int tzjh_login_m_edit_sl = 2131165315;
        public static int tzjh_main_view_bg = 2131165342;
        public static int tzjh_orange_btn_style = 2131165316;
        public static int tzjh_real_authentication_title = 2131165323;
        public static int tzjh_right_icon = 2131165343;
        public static int tzjh_web_loading_white = 2131165344;
        public static int tzjh_web_net_error = 2131165345;
        public static int tzjh_web_progress_logo = 2131165317;
    }


    public static final class id {

        private  id(){
        }

        public static int btn_next = 2131230909;
        public static int downloadBtn = 2131230911;
        public static int edit_id_num = 2131230913;
        public static int edit_name = 2131230914;
        public static int iv_clear = 2131230917;
        public static int iv_close = 2131230918;
        public static int li_switch = 2131230929;
        public static int loading = 2131230932;
        public static int logout_bt = 2131230934;
        public static int parent = 2131230939;
        public static int pay_webview = 2131230940;
        public static int progress = 2131230941;
        public static int protocol_activity_back = 2131230942;
        public static int protocol_activity_back_layout = 2131230943;
        public static int protocol_activity_title = 2131230944;
        public static int protocol_activity_title_ly = 2131230945;
        public static int protocol_activity_webview = 2131230946;

        public static int remind_tv = 2131230949;
        public static int tv_real_name_content = 2131230955;
        public static int tx_img = 2131230961;
        public static int tx_tv = 2131230964;
        public static int tz_wifi_ero_bt = 2131230969;
        public static int tz_wifi_ero_ly = 2131230970;
        public static int tz_wifi_ero_tx = 2131230971;
        public static int tz_wifi_img = 2131230972;
        public static int tz_wv_back_layout = 2131230973;
        public static int tz_wv_status_bar = 2131230974;
        public static int tz_wv_title = 2131230975;
        public static int tz_wv_title_bar = 2131230976;
        public static int update_msg_tv = 2131230977;
        public static int web_ly = 2131230978;
        public static int webview_notice = 2131230979;
    }

    public static final class layout {

        private layout() {
        }

        public static int tzjh_addiction_remind_view = 2131427381;
        public static int tzjh_apk_update_layout = 2131427382;
        public static int tzjh_float_webview_01 = 2131427383;
        public static int tzjh_pay_layout = 2131427384;
        public static int tzjh_protocol_activity = 2131427385;
        public static int tzjh_real_name_authentication_view = 2131427386;
        public static int tzjh_toast_bg = 2131427387;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131492891;
        public static int tz_sdk_juhe_ver = 2131492913;
        public static int tzjh_btn_cancel = 2131492915;
        public static int tzjh_btn_confirm = 2131492916;
        public static int tzjh_btn_logout = 2131492917;
        public static int tzjh_btn_refresh = 2131492918;
        public static int tzjh_btn_switch_account = 2131492919;
        public static int tzjh_btn_update = 2131492920;
        public static int tzjh_btn_verify = 2131492921;
        public static int tzjh_choose_file = 2131492922;
        public static int tzjh_customer_service_title = 2131492923;
        public static int tzjh_dialog_title = 2131492924;
        public static int tzjh_hint_id_card = 2131492925;
        public static int tzjh_hint_real_name = 2131492926;
        public static int tzjh_js_alert_title = 2131492927;
        public static int tzjh_load_failed = 2131492928;
        public static int tzjh_loading = 2131492929;
        public static int tzjh_no_network_tips = 2131492930;
        public static int tzjh_real_name_content = 2131492931;
        public static int tzjh_tips = 2131492932;
        public static int tzjh_wjx_default_name = 2131492933;
    }

    public static final class style {
        private style() {
        }

        public static int CenterButton = 2131558752;
        public static int Edt_style = 2131558753;
        public static int MiddleView = 2131558754;
        public static int MiddleView_real_name = 2131558755;
        public static int tz_left_icon = 2131558756;

    }
}
