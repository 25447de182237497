package com.welvaren.android;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int dialog_title_blue = 2130968578;
        public static final int hint_color = 2130968581;
        public static final int page_title_bar_color = 2130968579;
        public static final int text_num_gray = 2130968577;
        public static final int transparent = 2130968576;
        public static final int txt_color = 2130968580;
    }

    public static final class dimen {
        public static final int dialog_bottom_margin = 2131034115;
        public static final int dialog_btn_close_right_margin = 2131034116;
        public static final int dialog_btn_close_top_margin = 2131034117;
        public static final int dialog_left_margin = 2131034112;
        public static final int dialog_right_margin = 2131034114;
        public static final int dialog_title_height = 2131034119;
        public static final int dialog_title_logo_left_margin = 2131034118;
        public static final int dialog_top_margin = 2131034113;
    }

    public static final class drawable {
        public static final int bg_btn = 2130837504;
        public static final int bg_content = 2130837505;
        public static final int bg_delwords = 2130837506;
        public static final int bg_delwords_nor = 2130837507;
        public static final int bg_delwords_sel = 2130837508;
        public static final int bg_title = 2130837509;
        public static final int bind_account = 2130837510;
        public static final int bind_account_bg = 2130837511;
        public static final int bind_ok = 2130837512;
        public static final int close_normal = 2130837513;
        public static final int close_press = 2130837514;
        public static final int close_selector = 2130837515;
        public static final int del_pic = 2130837516;
        public static final int dialog_bg = 2130837517;
        public static final int dota = 2130837518;
        public static final int download = 2130837519;
        public static final int home_bg_login = 2130837520;
        public static final int icon = 2130837521;
        public static final int icon_delwords = 2130837522;
        public static final int image_background = 2130837523;
        public static final int login_normal = 2130837524;
        public static final int login_press = 2130837525;
        public static final int login_selector = 2130837526;
        public static final int logo = 2130837527;
        public static final int quick_login_normal = 2130837528;
        public static final int quick_login_press = 2130837529;
        public static final int quick_login_selector = 2130837530;
        public static final int ssjjsybg = 2130837531;
        public static final int ssjjsyclose = 2130837532;
        public static final int ssjjsylogo = 2130837533;
        public static final int title_logo = 2130837534;
    }

    public static final class id {
        public static final int account_bind_failure_info = 2131230732;
        public static final int account_bind_info = 2131230726;
        public static final int account_bind_info_name = 2131230733;
        public static final int bind_ok = 2131230734;
        public static final int bind_ssjj = 2131230727;
        public static final int btnClose = 2131230746;
        public static final int btnSend = 2131230747;
        public static final int down_pb = 2131230729;
        public static final int etEdit = 2131230755;
        public static final int flPic = 2131230752;
        public static final int game_gl_surfaceview = 2131230736;
        public static final int hint = 2131230720;
        public static final int imageView1 = 2131230728;
        public static final int info = 2131230721;
        public static final int ivDelPic = 2131230754;
        public static final int ivImage = 2131230753;
        public static final int llImage = 2131230748;
        public static final int ll_text_limit_unit = 2131230750;
        public static final int loadprogressbar = 2131230739;
        public static final int loadtv = 2131230738;
        public static final int login_logo = 2131230737;
        public static final int login_quick = 2131230742;
        public static final int login_ssjj = 2131230741;
        public static final int notify = 2131230731;
        public static final int progress = 2131230744;
        public static final int relativeLayout = 2131230740;
        public static final int role_name_info = 2131230723;
        public static final int role_name_label = 2131230722;
        public static final int rlTitle = 2131230745;
        public static final int rlTotal = 2131230749;
        public static final int server_name_info = 2131230725;
        public static final int server_name_label = 2131230724;
        public static final int ssjjsyclose = 2131230757;
        public static final int ssjjsylogo = 2131230756;
        public static final int textField = 2131230735;
        public static final int tv = 2131230730;
        public static final int tv_text_limit = 2131230751;
        public static final int v_page = 2131230743;
    }

    public static final class layout {
        public static final int account_bind = 2130903040;
        public static final int activity_download = 2130903041;
        public static final int bind_failure = 2130903042;
        public static final int bind_success = 2130903043;
        public static final int game_demo = 2130903044;
        public static final int login = 2130903045;
        public static final int page_activity = 2130903046;
        public static final int progress = 2130903047;
        public static final int share_mblog_view = 2130903048;
        public static final int title_bar = 2130903049;
    }

    public static final class string {
        public static final int SDK_VERSION = 2131099671;
        public static final int account_bind_failure_info_text = 2131099664;
        public static final int account_bind_hint = 2131099670;
        public static final int account_bind_info_text = 2131099663;
        public static final int account_bind_success = 2131099665;
        public static final int app_name = 2131099655;
        public static final int attention = 2131099650;
        public static final int cancel = 2131099653;
        public static final int close = 2131099657;
        public static final int del_pic = 2131099662;
        public static final int delete_all = 2131099651;
        public static final int hello = 2131099654;
        public static final int ok = 2131099652;
        public static final int please_login = 2131099659;
        public static final int role_name = 2131099666;
        public static final int role_name_info = 2131099668;
        public static final int send = 2131099656;
        public static final int send_failed = 2131099661;
        public static final int send_sucess = 2131099660;
        public static final int server_name = 2131099667;
        public static final int server_name_info = 2131099669;
        public static final int share_dialog_title = 2131099658;
        public static final int ssjjsyclosedesc = 2131099649;
        public static final int ssjjsylogodesc = 2131099648;
    }

    public static final class style {
        public static final int ContentOverlay = 2131165184;
        public static final int Dialog_Fullscreen = 2131165187;
        public static final int custom_title = 2131165186;
        public static final int custom_window_title_background = 2131165185;
    }
}
