package com.torvidor.common;

public final class R {
    public static final class style {
        public static final int TransDialog = 2131231020;
        public static final int WalletPayTheme = 2131231022;
        public static final int WalletPayThemeFullscreen = 2131231023;
    }

    public static final class id {
        public static final int dialog_loading_view = 2131427468;
        public static final int progressBar1 = 2131427469;
        public static final int tipTextView = 2131427470;
        public static final int wallet_placeholder= 2131427471;
        public static final int wallet_process_txt = 2131427474;
        public static final int wallet_progress = 2131427472;
        public static final int wallet_progress_bar = 2131427473;
        public static final int walletpay_float_payment = 2131427541;
        public static final int walletpay_float_share = 2131427542;
        public static final int walletpay_float_activity = 2131427543;
        public static final int walletpay_float_hide = 2131427544;
        public static final int walletpay_img_move = 2131427538;
        public static final int walltpay_frame = 2131427540;
        public static final int walletpay_menu = 2131427539;
    }

    public static final class string {
        public static final int wallet_lang_can_not_pay = 2131099721;
        public static final int wallet_lang_url_not = 2131099722;
        public static final int wallet_pay_activity = 2131099746;
        public static final int wallet_pay_hide = 2131099747;
        public static final int wallet_pay_payment  = 2131099748;
        public static final int wallet_pay_share  = 2131099749;
    }

    public static final class layout {
        public static final int dialog_loading = 2130968609;
        public static final int haiyou_web_activity = 2130968610;
        public static final int walletpay_float_122 = 2130968646;
        public static final int walletpay_float_122_content = 2130968647;
    }

    public static final class mipmap {
        public static final int flowicon = 2130903043;
        public static final int floatactivity = 2130903041;
        public static final int floatshare = 2130903042;
        public static final int wallet_pay_float_left = 2130903060;
        public static final int wallet_pay_float_right = 2130903061;
        public static final int walletpay_icon_float_close = 2130903065;
        public static final int walletpay_icon_float_logo = 2130903066;
        public static final int walletpay_icon_float_payment = 2130903067;
    }

    public static final class drawable {
        public static final int walletpay_bg_float_content = 2130837653;
    }

    public static final class color {
        public static final int haiyou_bg_status = 2131361854;
        public static final int waller_common_bg_title = 2131361892;
    }
}
