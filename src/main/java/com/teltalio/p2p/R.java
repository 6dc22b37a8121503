package com.teltalio.p2p;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;

        public static final int chinabank_header=0x7f060002;
        public static final int yj_header=0x7f060003;
        public static final int footer=0x7f060008;
        public static final int header=0x7f060007;

        public static final int item_text_icon_padding=0x7f060009;

        public static final int customer_main_bianmin_title_height=0x7f06000a;
        public static final int customer_main_funcarea_funcarea2_margin_top=0x7f06000b;

        public static final int height_button=0x7f06000d;
        public static final int height_content=0x7f06000c;

        public static final int popmenu_width=0x7f060006;
        public static final int popmenu_xoff=0x7f060004;
        public static final int popmenu_yoff=0x7f060005;
        public static final int textsize_button=0x7f06000f;
        public static final int textsize_content=0x7f060011;
        public static final int textsize_content_sub=0x7f060012;
        public static final int textsize_header=0x7f06000e;
        public static final int textsize_hint=0x7f060013;
        public static final int textsize_title=0x7f060010;
        public static final int padding_content=0x7f060014;
        public static final int padding_outsize=0x7f060015;
    }
    public static final class anim {
        public static final int pophidden_anim_picture=0x7f040004;
        public static final int popshow_anim_picture=0x7f040005;
    }
    public static final class array {
        public static final int array_education_level=0x7f0a0007;
        public static final int array_income=0x7f0a0004;
        public static final int array_married=0x7f0a0003;
        public static final int array_profession=0x7f0a0002;
        public static final int array_state_=0x7f0a0005;
        public static final int array_state_order_type=0x7f0a0006;
        public static final int array_type_card=0x7f0a0009;
        public static final int array_type_house=0x7f0a0008;
        public static final int tv_month=0x7f0a0000;
        public static final int tv_year=0x7f0a0001;

    }
    public static final class color {
        public static final int check_sel = 0x7f09000f;
        public static final int check_unsel = 0x7f090010;
        public static final int forward_check_text_color=0x7f090028;
        public static final int black=0x7f090006;
        public static final int blue=0x7f090011;
        public static final int light_gray=0x7f090062;
        public static final int green=0x7f090014;
        public static final int grey=0x7f090013;
        public static final int urlblue=0x7f090012;
        public static final int white=0x7f09000e;
        public static final int yellow=0x7f090015;
        public static final int rosefen=0x7f090016;
        public static final int pls_talk_normal=0x7f090017;
        public static final int red=0x7f090019;
        public static final int redqian=0x7f09001a;
        public static final int search_hint=0x7f090018;

        public static final int status_text_large = 0x7f09001b;
        public static final int status_text_middle = 0x7f09001c;
        public static final int status_text_small = 0x7f09001d;
        public static final int status_text_trans = 0x7f09001e;
        public static final int status_at = 0x7f09001f;
        public static final int status_text_hightlight = 0x7f090020;
        public static final int status_background_trans = 0x7f090021;
        public static final int status_item_select = 0x7f090022;
        public static final int status_background = 0x7f090023;

        public static final int panel_back_ground_grey = 0x7f090026;
        public static final int panel_back_ground_white = 0x7f090027;
        public static final int transparent_background = 0x7f090025;
        public static final int no_color = 0x7f090024;
        public static final int main_bottom_bg = 0x7f090029;
        public static final int localcontact_text = 0x7f09002a;
        public static final int homepage_update_prompt = 0x7f09002b;
        public static final int list_selected_s = 0x7f09002f;
        public static final int list_selected_e = 0x7f090030;
        public static final int pop_title_bg = 0x7f09002c;
        public static final int simple_spitem = 0x7f09002d;
        public static final int simple_spdd = 0x7f09002e;

        public static final int dt_bg = 0x7f090031;
        public static final int dt_item_fg = 0x7f090032;
        public static final int dt_item_bg_s = 0x7f090033;
        public static final int dt_item_bg_e = 0x7f090034;
        public static final int detlist_info_bg = 0x7f090035;
        public static final int detlist_info_fg = 0x7f090036;
        public static final int detlist_summary_bg = 0x7f090037;

        public static final int report_balance_info_bg = 0x7f090038;
        public static final int report_balance_info_fg = 0x7f090039;
        public static final int report_balance_summary_bg = 0x7f09003a;
        public static final int report_balance_list_bg = 0x7f09003b;
        public static final int report_balance_list_bgs = 0x7f09003c;
        public static final int report_balance_indent0_bg = 0x7f09003d;
        public static final int report_balance_indent0_bgs = 0x7f09003e;

        public static final int expense_bg_s=0x7f09003f;
        public static final int expense_bg_e=0x7f090040;
        public static final int expense_fgl=0x7f090041;
        public static final int expense_fgd=0x7f090042;
        public static final int expense_fg=0x7f090043;
        public static final int income_bg_s=0x7f090044;
        public static final int income_bg_e=0x7f090045;
        public static final int income_fgl=0x7f090046;
        public static final int income_fgd=0x7f090047;
        public static final int income_fg=0x7f090048;
        public static final int asset_bg_s=0x7f090049;
        public static final int asset_bg_e=0x7f09004a;
        public static final int asset_fgl=0x7f09004b;
        public static final int asset_fgd=0x7f09004c;
        public static final int asset_fg=0x7f09004d;
        public static final int liability_bg_s=0x7f09004e;
        public static final int liability_bg_e=0x7f09004f;
        public static final int liability_fgl=0x7f090050;
        public static final int liability_fgd=0x7f090051;
        public static final int liability_fg=0x7f090052;
        public static final int other_bg_s=0x7f090053;
        public static final int other_bg_e=0x7f090054;
        public static final int other_fgl=0x7f090055;
        public static final int other_fgd=0x7f090056;
        public static final int other_fg=0x7f090057;
        public static final int unknow_bg_s=0x7f090058;
        public static final int unknow_bg_e=0x7f090059;
        public static final int unknow_fgl=0x7f09005a;
        public static final int unknow_fgd=0x7f09005b;
        public static final int unknow_fg=0x7f09005c;
        public static final int dt_info_bg=0x7f09005d;
        public static final int accdetlist_info_bg=0x7f09005e;
        public static final int accdetlist_info_fg=0x7f09005f;
        public static final int transparent=0x7f090060;
        public static final int btn_authentication=0x7f090061;
        public static final int tab_bottom_text_selected=0x7f090063;
        public static final int product_detail_radio_button_notSelected=0x7f090064;
        public static final int tab_bottom_text_notSelected=0x7f090065;
        public static final int invest_tab_bar_text_notSelected=0x7f090066;
        public static final int yj_header_color=0x7f090007;
        public static final int chinabank_header_color=0x7f090000;
        public static final int yj_background_color=0x7f090008;
        public static final int chinabank_background_color=0x7f090001;
        public static final int yj_label_text_color=0x7f090009;
        public static final int chinabank_label_text_color=0x7f090002;
        public static final int yj_label_hint_color=0x7f09000a;
        public static final int chinabank_label_hint_color=0x7f090003;
        public static final int yj_yj_grayline2=0x7f09000c;
        public static final int chinabank_chinabank_grayline2=0x7f090005;
        public static final int yj_yj_grayline=0x7f09000b;
        public static final int chinabank_chinabank_grayline=0x7f090004;
        public static final int yj_black=0x7f09000d;
        public static final int yj_tab_content=0x7f0900ae;
        public static final int chinabank_tab_content=0x7f0900a5;
        public static final int header_color=0x7f090067;

        public static final int p2p_yj_background_color=0x7f090069;
        public static final int p2p_yj_label_hint_color=0x7f09006b;
        public static final int p2p_yj_yj_grayline2=0x7f09006d;
        public static final int p2p_yj_yj_grayline=0x7f09006c;
        public static final int p2p_yj_tab_content=0x7f0900ad;
        public static final int header_text_color=0x7f090068;
        public static final int p2p_yj_label_text_color=0x7f09006a;
        public static final int color_parent=0x7f09006e;
        public static final int color_press=0x7f09006f;

    }
}
