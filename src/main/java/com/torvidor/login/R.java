package com.torvidor.login;

public final class R {

    public static final class id {
        public static final int wallet_login_progress = 2131427516;
        public static final int wallet_login_text_msg = 2131427517;

        public static final int wallet_login_edit_account = 2131427498;
        public static final int wallet_login_edit_pwd = 2131427499;
        public static final int wallet_login_text_country = 2131427497;
        public static final int wallet_login_checked = 2131427500;

        public static final int wallet_list = 2131427508;
        public static final int layout_out = 2131427509;

        public static final int wallet_text_guest = 2131427510;
        public static final int wallet_login_text_reg = 2131427511;
        public static final int wallet_login_img_google = 2131427513;
        public static final int wallet_login_img_facebook = 2131427512;

        public static final int wallet_login_text_country_code = 2131427503;
        public static final int wallet_login_edit_captcha = 2131427504;
        public static final int wallet_login_text_captcha = 2131427505;

        public static final int wallet_login_text_submit = 2131427502;
        public static final int wallet_login_text_forgot = 2131427501;

        public static final int wallet_text_title = 2131427507;
        public static final int wallet_login_edit_pwd_again = 2131427506;

        public static final int wallet_login_img_back = 2131427518;
        public static final int wallet_login_text_1 = 2131427515;
        public static final int wallet_login_text_login = 2131427514;
        public static final int wallet_login_text_title = 2131427519;
        public static final int wallet_login_text_end = 2131427520;

    }

    public static final class mipmap {
        public static final int wallet_login_ico_facebook = 2130903051;
        public static final int wallet_login_ico_google = 2130903052;

        public static final int wallet_login_ico_user_37 = 2130903058;
        public static final int wallet_login_ico_pwd = 2130903053;
        public static final int wallet_login_ico_pwd_37 = 2130903054;
        public static final int wallet_login_ico_pwd_41 = 2130903055;
        public static final int wallet_login_ico_pwd_45 = 2130903056;
        public static final int wallet_login_back = 2130903048;
        public static final int wallet_login_ico_user = 2130903057;

        public static final int wallet_login_checked_false = 2130903049;
        public static final int wallet_login_checked_true = 2130903050;
    }

    public static final class drawable {
        public static final int wallet_login_checked = 2130837652;
        public static final int wallet_login_bg_white = 2130837651;
        public static final int wallet_login_bg_darkgray = 2130837649;
        public static final int wallet_login_bg_43a0ff = 2130837648;
        public static final int wallet_login_bg_f3f3f3 = 2130837650;
    }

    public static final class layout {
        public static final int wallet_login_item_text1 = 2130968636;
        public static final int wallet_login_dialog_list1 = 2130968634;
        public static final int wallet_login_dialog_main = 2130968635;
        public static final int wallet_login_activity_reg_forgot = 2130968633;
        public static final int wallet_login_activity_login = 2130968632;
        public static final int wallet_login_loading = 2130968637;
        public static final int wallet_login_title_1 = 2130968638;
    }

    public static final class string {
        public static final int wallet_login_input_email = 2131099731;
        public static final int wallet_login_forgot_pwd = 2131099727;
        public static final int wallet_login_net_error_tip = 2131099736;
        public static final int wallet_login_select_country = 2131099743;
        public static final int wallet_login_pwd_reset_success = 2131099739;
        public static final int wallet_login_keep_pwd = 2131099734;
        public static final int wallet_login_pwd_different = 2131099737;
        public static final int wallet_login_third_login = 2131099745;
        public static final int wallet_login_reg = 2131099740;
        public static final int wallet_login_input_account_tip = 2131099730;
        public static final int wallet_login_login = 2131099735;
        public static final int wallet_login_captcha_send_success = 2131099725;
        public static final int wallet_login_captcha_empty = 2131099724;
        public static final int wallet_login_input_pwd = 2131099732;
        public static final int wallet_login_pwd_err_tip = 2131099738;
        public static final int wallet_login_find_pwd = 2131099726;
        public static final int wallet_login_input_pwd_again = 2131099733;
        public static final int wallet_login_captcha = 2131099723;
        public static final int wallet_login_reg_now = 2131099741;
        public static final int wallet_login_reg_success = 2131099742;
        public static final int wallet_login_guest_login_fail = 2131099729;
        public static final int wallet_login_guest = 2131099728;
        public static final int wallet_login_send_captcha = 2131099744;

    }

    public static final class style {

        public static final int TransLoginDialog = 2131231021;
        public static final int EditWalletLogin = 2131230943;
    }

    public static final class dimen {
        public static final int wallet_login_global_text_size = 2131165314;
    }

    public static final class color {
        public static final int haiyou_login_bg_status = 2131361855;

        public static final int c_c6c6c6 = 2131361824;
        public static final int c_56c1ff = 2131361820;
        public static final int c_ff7e00 = 2131361826;
        public static final int c_b3b3b3 = 2131361823;
        public static final int c_a3a3a3 = 2131361822;
        public static final int c_f3f3f3 = 2131361825;
        public static final int c_43a0ff = 2131361819;
        public static final int c_737373 = 2131361821;
    }

}
