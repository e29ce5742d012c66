package com.bratevio.demo;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int place = 2130771968;
        public static final int showBottom = 2130771969;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int img_splashscreen_0 = 2130837504;
        public static final int img_splashscreen_1 = 2130837505;
        public static final int wifi = 2130837506;
        public static final int zs_activity_bg = 2130837507;
        public static final int zs_h5_bg = 2130837508;
        public static final int zs_icon_left_2 = 2130837509;
        public static final int zs_loading_1 = 2130837510;
        public static final int zs_loading_2 = 2130837511;
        public static final int zs_loading_3 = 2130837512;
        public static final int zs_loading_4 = 2130837513;
        public static final int zs_loading_5 = 2130837514;
        public static final int zs_loading_6 = 2130837515;
        public static final int zs_loading_7 = 2130837516;
        public static final int zs_loading_8 = 2130837517;
        public static final int zs_loading_anim = 2130837518;
        public static final int zs_loading_security_anim = 2130837519;
        public static final int zs_logo = 2130837520;
        public static final int zs_round_black_bg = 2130837521;
        public static final int zs_security_loading_1 = 2130837522;
        public static final int zs_security_loading_10 = 2130837523;
        public static final int zs_security_loading_2 = 2130837524;
        public static final int zs_security_loading_3 = 2130837525;
        public static final int zs_security_loading_4 = 2130837526;
        public static final int zs_security_loading_5 = 2130837527;
        public static final int zs_security_loading_6 = 2130837528;
        public static final int zs_security_loading_7 = 2130837529;
        public static final int zs_security_loading_8 = 2130837530;
        public static final int zs_security_loading_9 = 2130837531;
        public static final int zs_simple_float_icon = 2130837532;
        public static final int zs_simple_round_white_bg = 2130837533;

        private drawable() {
        }
    }

    public static final class id {
        public static final int full_web_webview = 2130903040;
        public static final int imageView = 2130903041;
        public static final int imageView2 = 2130903042;
        public static final int iv_exit = 2130903043;
        public static final int splash_image = 2130903044;
        public static final int text = 2130903045;
        public static final int text1 = 2130903046;
        public static final int text2 = 2130903047;
        public static final int tv_back_game = 2130903048;
        public static final int webTips = 2130903049;
        public static final int webView = 2130903050;
        public static final int web_act = 2130903051;
        public static final int zs_simple_login_btn = 2130903052;
        public static final int zs_simple_password = 2130903053;
        public static final int zs_simple_reg_btn = 2130903054;
        public static final int zs_simple_user = 2130903055;
        public static final int zz_online_error_retry = 2130903056;

        private id() {
        }
    }

    public static final class layout {
        public static final int zs_dialog_loading = 2130968576;
        public static final int zs_dialog_loading_security = 2130968577;
        public static final int zs_dialog_pay_web = 2130968578;
        public static final int zs_dialog_progress = 2130968579;
        public static final int zs_simple_dialog_pay_tips = 2130968580;
        public static final int zs_simple_login_dialog = 2130968581;
        public static final int zs_splash_page = 2130968582;
        public static final int zs_web_fullscreen = 2130968583;
        public static final int zzweb_neterror = 2130968584;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131034112;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_FullScreen = 2131099648;
        public static final int line = 2131099649;
        public static final int public_dialog = 2131099650;
        public static final int public_float_exit_image = 2131099651;
        public static final int public_float_left_title = 2131099652;
        public static final int public_input_edit = 2131099653;
        public static final int public_input_edit_length12 = 2131099654;
        public static final int public_input_layout = 2131099655;
        public static final int public_root_layout = 2131099656;
        public static final int public_title = 2131099657;

        private style() {
        }
    }

    public static final class styleable {
        public static final int NetImageView_place = 0;
        public static final int[] NetImageView = {R.attr.place};
        public static final int RoundedView_showBottom = 0;
        public static final int[] RoundedView = {R.attr.showBottom};

        private styleable() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131230720;

        private xml() {
        }
    }
}
