package com.example.paysdk;

public final class R {
    public static final class anim {
        public static final int in_bottom = 2131034122;
        public static final int out_bottom = 2131034123;
    }
    public static final class color {
        public static final int waller_platform_bg_status = 2131361893;
        public static final int waller_platform_bg_title = 2131361894;
        public static final int waller_platform_imagecolor = 2131361895;
        public static final int waller_platform_item_price_select = 2131361896;
        public static final int waller_platform_line = 2131361897;
        public static final int waller_platform_money_blue = 2131361898;
        public static final int waller_platform_money_red = 2131361899;
        public static final int waller_platform_white = 2131361900;
    }
    public static final class drawable {
        public static final int big_bg = 2130837588;
        public static final int btn_bg = 2130837589;
        public static final int dialog_top_bg = 2130837633;
    }
    public static final class id {
        public static final int button_googlepay = 2131427475;
        public static final int button_toshow = 2131427476;
        public static final int platform_back = 2131427451;
        public static final int platform_btn_topay = 2131427536;
        public static final int platform_channel_discount = 2131427523;
        public static final int platform_channel_discount_money = 2131427525;
        public static final int platform_channel_discount_percent = 2131427524;
        public static final int platform_close = 2131427453;
        public static final int platform_item_channel = 2131427522;
        public static final int platform_item_channel_image = 2131427521;
        public static final int platform_item_country = 2131427537;
        public static final int platform_layout = 2131427526;
        public static final int platform_pay_list = 2131427531;
        public static final int platform_placeholder = 2131427454;
        public static final int platform_select = 2131427527;
        public static final int platform_text_consume = 2131427528;
        public static final int platform_text_country = 2131427530;
        public static final int platform_text_currency = 2131427529;
        public static final int platform_text_title = 2131427452;
        public static final int wallet_list = 2131427508;
        public static final int wallet_placeholder = 2131427471;
        public static final int wallet_platform_dialog_back = 2131427534;
        public static final int wallet_platform_dialog_list = 2131427535;
        public static final int wallet_platform_dialog_title = 2131427533;
        public static final int wallet_process_txt = 2131427474;
        public static final int wallet_progress = 2131427472;
        public static final int wallet_progress_bar = 2131427473;
        public static final int wallet_text_title = 2131427507;
        public static final int walletpay_text_contact_us = 2131427532;
    }
    public static final class layout {
        public static final int activity_pay_platform = 2130968603;
        public static final int layout = 2130968611;
        public static final int wallet_pay_platfrom_web = 2130968639;
        public static final int wallet_payteo_item_channel = 2130968640;
        public static final int wallet_payteo_item_platform = 2130968641;
        public static final int wallet_paytwo_activity = 2130968642;
        public static final int wallet_paytwo_dialog_country = 2130968643;
        public static final int wallet_paytwo_dialog_platform = 2130968644;
        public static final int wallet_paytwo_item_country = 2130968645;
    }
    public static final class mipmap {
        public static final int cha = 2130903040;
        public static final int googleicon = 2130903045;
        public static final int haiyoupay_logo = 2130903046;
        public static final int select = 2130903047;
        public static final int wallet_pay_arrow_down = 2130903059;
        public static final int wallet_pay_ico_lang = 2130903062;
        public static final int wallet_platform_back = 2130903063;
        public static final int wallet_platform_close = 2130903064;
    }
    public static final class string {
        public static final int platform_contact_us = 2131099710;
        public static final int platform_currecy_error = 2131099711;
        public static final int platform_error_select_platform = 2131099712;
        public static final int platform_lang_can_not_pay = 2131099713;
        public static final int platform_lang_request_fail = 2131099714;
        public static final int platform_money_error = 2131099715;
        public static final int platform_pay_string = 2131099716;
        public static final int platform_platform_country = 2131099717;
        public static final int platform_platform_title = 2131099718;
        public static final int platform_select_channel = 2131099719;
        public static final int platform_select_platform = 2131099720;
    }
    public static final class style {
        public static final int BottomInAndOutStyle = 2131230940;
        public static final int Theme_PayssionTrans = 2131231012;
        public static final int TransDialog = 2131231020;
        public static final int WalletPayTheme = 2131231022;
        public static final int WalletPayThemeFullscreen = 2131231023;
    }
}
