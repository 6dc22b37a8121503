package com.teltalio.payplugin;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int ad_customer_1 = 2130837534;
        public static final int ad_customer_2 = 2130837535;
        public static final int bg_inputpwd_line = 2130837612;
        public static final int ic_launcher = 2130837840;
        public static final int plugin_ads_image = 2130838120;
        public static final int plugin_ads_indicator_bg = 2130838121;
        public static final int plugin_bg_ads = 2130838122;
        public static final int plugin_bg_devices = 2130838123;
        public static final int plugin_bg_input = 2130838124;
        public static final int plugin_bg_input_border = 2130838125;
        public static final int plugin_btn_input_money_del = 2130838126;
        public static final int plugin_btn_ok = 2130838127;
        public static final int plugin_dash_line = 2130838128;
        public static final int plugin_expression1 = 2130838129;
        public static final int plugin_expression2 = 2130838130;
        public static final int plugin_head_logo = 2130838131;
        public static final int plugin_headr_back = 2130838132;
        public static final int plugin_input_money_border = 2130838133;
        public static final int plugin_show_input_passwd_border = 2130838134;
        public static final int plugin_swipe_device_state_1 = 2130838135;
        public static final int plugin_swipe_device_state_2 = 2130838136;
        public static final int plugin_text_field_border = 2130838137;
    }

    public static final class id {
        public static final int action_settings = 2131429361;
        public static final int actions = 2131428925;
        public static final int activity_swipcard_parent = 2131428896;
        public static final int advertising_app = 2131428046;
        public static final int advertising_dots = 2131428047;
        public static final int button1 = 2131428898;
        public static final int cancel = 2131427975;
        public static final int certificate = 2131428902;
        public static final int completion = 2131428919;
        public static final int confirm = 2131428895;
        public static final int content = 2131427971;
        public static final int drawView = 2131428924;
        public static final int error_reason = 2131428900;
        public static final int firstuse_hint_1 = 2131428894;
        public static final int header = 2131427951;
        public static final int header_back = 2131428899;
        public static final int inputpasswd_content = 2131428892;
        public static final int inputpasswd_passwd = 2131428891;
        public static final int keyboard = 2131428403;
        public static final int layout_1 = 2131428927;
        public static final int logo = 2131428565;
        public static final int ok = 2131427976;
        public static final int pay_del = 2131428888;
        public static final int pay_input = 2131428887;
        public static final int pay_money = 2131428890;
        public static final int pay_result_batchNumber = 2131428914;
        public static final int pay_result_cardNumber = 2131428907;
        public static final int pay_result_createTime = 2131428912;
        public static final int pay_result_customerID = 2131428903;
        public static final int pay_result_customerName = 2131428904;
        public static final int pay_result_custoneNumber = 2131428905;
        public static final int pay_result_dealType = 2131428908;
        public static final int pay_result_flowId = 2131428909;
        public static final int pay_result_grantNumber = 2131428915;
        public static final int pay_result_issueCardInstitution = 2131428911;
        public static final int pay_result_money = 2131428913;
        public static final int pay_result_referenceNumber = 2131428916;
        public static final int pay_result_singleInstitution = 2131428910;
        public static final int pay_result_terminalNumber = 2131428906;
        public static final int pay_show = 2131428889;
        public static final int querycardsucess_cardbalance = 2131428922;
        public static final int querycardsucess_cardnumber = 2131428921;
        public static final int querycardsucess_flag = 2131428920;
        public static final int querycardsucess_notice = 2131428923;
        public static final int reDraw = 2131428926;
        public static final int redo = 2131428901;
        public static final int result = 2131428897;
        public static final int search_result_error_reason = 2131428918;
        public static final int search_result_flag_text = 2131428917;
        public static final int show_layout = 2131428396;
        public static final int swipcard_card_num = 2131428934;
        public static final int swipcard_carnumber = 2131428932;
        public static final int swipcard_notice = 2131428936;
        public static final int swipcard_state_msg = 2131428935;
        public static final int swipcard_transaction = 2131428930;
        public static final int swipcard_username = 2131428928;
        public static final int swipecard_transaction_layout = 2131428929;
        public static final int swipe_carno_layout = 2131428931;
        public static final int swipecard_device_layout = 2131428933;
        public static final int title = 2131427866;
        public static final int title_view = 2131428131;
        public static final int tvFive = 2131428401;
        public static final int tvFour = 2131428400;
        public static final int tvOne = 2131428397;
        public static final int tvPhoneNum = 2131428893;
        public static final int tvSix = 2131428402;
        public static final int tvThree = 2131428399;
        public static final int tvTwo = 2131428398;
    }

    public static final class layout {
        public static final int activity_qpos_dialog = 2130903081;
        public static final int plugin_account_recharge_inputmoney = 2130903279;
        public static final int plugin_account_recharge_inputpasswd = 2130903280;
        public static final int plugin_account_recharge_inputphone = 2130903281;
        public static final int plugin_accountrecharge = 2130903282;
        public static final int plugin_activity_main = 2130903283;
        public static final int plugin_advertising = 2130903284;
        public static final int plugin_header = 2130903285;
        public static final int plugin_inputpaypasswd = 2130903286;
        public static final int plugin_pay_error = 2130903287;
        public static final int plugin_pay_sucess = 2130903288;
        public static final int plugin_querycardbalace_error = 2130903289;
        public static final int plugin_querycardbalance_sucess = 2130903290;
        public static final int plugin_sign = 2130903291;
        public static final int plugin_swipcard = 2130903292;
    }

    public static final class menu {
        public static final int main = 2131492865;
    }

    public static final class string {
        public static final int action_settings = 2131165233;
        public static final int app_name = 2131165184;
        public static final int btn_compelete = 2131165219;
        public static final int btn_confirm = 2131165197;
        public static final int error_reason = 2131165214;
        public static final int error_trans = 2131165213;
        public static final int hello_world = 2131165234;
        public static final int inputphone_notice = 2131165196;
        public static final int micropay_result_customerID = 2131165228;
        public static final int micropay_result_money = 2131165230;
        public static final int micropay_result_orderID = 2131165229;
        public static final int micropay_result_status = 2131165232;
        public static final int micropay_result_time = 2131165231;
        public static final int pay_hint = 2131165185;
        public static final int pay_result_batchNumber = 2131165209;
        public static final int pay_result_cardNumber = 2131165202;
        public static final int pay_result_createTime = 2131165207;
        public static final int pay_result_customerID = 2131165198;
        public static final int pay_result_customerName = 2131165199;
        public static final int pay_result_custoneNumber = 2131165200;
        public static final int pay_result_dealType = 2131165203;
        public static final int pay_result_flowId = 2131165204;
        public static final int pay_result_grantNumber = 2131165210;
        public static final int pay_result_issueCardInstitution = 2131165206;
        public static final int pay_result_money = 2131165208;
        public static final int pay_result_referenceNumber = 2131165211;
        public static final int pay_result_sign_tip = 2131165212;
        public static final int pay_result_singleInstitution = 2131165205;
        public static final int pay_result_terminalNumber = 2131165201;
        public static final int payplugin_compelete = 2131165226;
        public static final int querycard_notice = 2131165220;
        public static final int querycarderror_flag = 2131165222;
        public static final int querycarderror_reason = 2131165221;
        public static final int querycardsucess_cardbalance = 2131165217;
        public static final int querycardsucess_cardnumber = 2131165216;
        public static final int querycardsucess_flag = 2131165218;
        public static final int swipcard_carnumber = 2131165189;
        public static final int swipcard_customername = 2131165186;
        public static final int swipcard_dealmoney = 2131165188;
        public static final int swipcard_dealname = 2131165187;
        public static final int swipcard_device_option_ic = 2131165224;
        public static final int swipcard_device_option_mc = 2131165223;
        public static final int swipcard_device_option_restart = 2131165225;
        public static final int swipcard_device_sn = 2131165190;
        public static final int swipcard_msg_1 = 2131165191;
        public static final int swipcard_msg_2 = 2131165192;
        public static final int swipcard_msg_3 = 2131165193;
        public static final int swipcard_msg_4 = 2131165194;
        public static final int swipe_notice = 2131165195;
        public static final int trans_again = 2131165215;
        public static final int version = 2131165227;
    }

    public static final class style {
        public static final int dialog = 2131230720;
    }
}
