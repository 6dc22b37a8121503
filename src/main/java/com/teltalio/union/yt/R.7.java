package com.teltalio.union.yt;

public final class R {
    public static final class style {
        public static final int AnimationActivity=0x7f080055;
        public static final int AppBaseTheme=0x7f080004;
        public static final int AppTheme=0x7f080028;
        public static final int ContentTextStyle=0x7f08005d;
        public static final int ContentTextStyles=0x7f08005e;
        public static final int CustomCheckboxTheme=0x7f080060;
        public static final int CustomDialog=0x7f08005b;
        public static final int CustomProgressDialog=0x7f08005c;
        public static final int GetPicturePopupWindowAnimation=0x7f080053;
        public static final int IMTheme_Basic=0x7f080061;
        public static final int IMTheme_Transparent=0x7f080062;
        public static final int RadioButtonStyles=0x7f080008;
        public static final int ThemeActivity=0x7f080054;
        public static final int TranslucentTheme=0x7f080064;
        public static final int Transparent=0x7f080063;
        public static final int acount_head_four_button=0x7f080040;
        public static final int acount_head_four_button_mall_main=0x7f080041;
        public static final int btn_fill_width=0x7f080017;
        public static final int btn_login_width=0x7f080018;
        public static final int btn_normal_width=0x7f080019;
        public static final int chinabank_customerdialog=0x7f080002;
        public static final int chinabank_customerprogressdialog=0x7f080003;
        public static final int chinabank_dialog=0x7f080001;
        public static final int common_edittext_fill=0x7f080020;
        public static final int common_fill=0x7f080009;
        public static final int common_linearlayout_fill=0x7f08001d;
        public static final int common_query_head_radio_btn=0x7f080022;
        public static final int common_textview_fill=0x7f08001c;
        public static final int common_textview_kind=0x7f08001f;
        public static final int common_textview_singleline_fill=0x7f08001e;
        public static final int common_wrap=0x7f08000a;
        public static final int dialog=0x7f080000;
        public static final int dialogaddress=0x7f08005f;
        public static final int drop_text=0x7f080030;
        public static final int edit_text=0x7f08002c;
        public static final int edit_text_money=0x7f08002d;
        public static final int edit_text_money_password=0x7f08002e;
        public static final int edit_text_phone=0x7f08002f;
        public static final int et_relative_fill=0x7f080011;
        public static final int et_single=0x7f08001a;
        public static final int et_single_fill=0x7f08001b;
        public static final int et_text=0x7f080058;
        public static final int home_tongji_linear=0x7f08003e;
        public static final int home_tongji_text_xie=0x7f08003c;
        public static final int home_tongji_text_xie_yuan=0x7f08003d;
        public static final int home_tongji_text_yuan=0x7f08003f;
        public static final int home_tongji_textl=0x7f08003b;
        public static final int loan_data_edit=0x7f080036;
        public static final int loan_detail_info_textl=0x7f080039;
        public static final int loan_detail_info_textr=0x7f08003a;
        public static final int loan_edit=0x7f080035;
        public static final int loan_left_text=0x7f080032;
        public static final int loan_right_text=0x7f080033;
        public static final int loan_right_text_yuan=0x7f080034;
        public static final int loan_text=0x7f080031;
        public static final int main_item=0x7f080057;
        public static final int main_tab_bottom=0x7f08005a;
        public static final int menu=0x7f080056;
        public static final int p2p_account_my_invest_item=0x7f08004c;
        public static final int p2p_account_my_invest_item_expect=0x7f08004f;
        public static final int p2p_account_my_invest_item_loan=0x7f08004d;
        public static final int p2p_account_my_invest_item_loan_text=0x7f08004e;
        public static final int p2p_account_my_invest_item_rate=0x7f080050;
        public static final int p2p_account_repay_body=0x7f08004a;
        public static final int p2p_account_repay_body_text=0x7f08004b;
        public static final int p2p_account_repay_linear=0x7f080045;
        public static final int p2p_account_repay_loan=0x7f080046;
        public static final int p2p_account_repay_loan_name=0x7f080047;
        public static final int p2p_account_repay_loan_name_text=0x7f080048;
        public static final int p2p_account_repay_loan_rate_text=0x7f080049;
        public static final int p2p_edit_info_popup_window=0x7f080051;
        public static final int p2p_repayment_plan=0x7f080042;
        public static final int p2p_repayment_plan_loan_value=0x7f080043;
        public static final int p2p_repayment_plan_loan_value_rate=0x7f080044;
        public static final int p2p_yj_customerdialog=0x7f08002a;
        public static final int p2p_yj_customerprogressdialog=0x7f08002b;
        public static final int p2p_yj_dialog=0x7f080029;
        public static final int payDialogTheme=0x7f080021;
        public static final int rb_wrap_null_btn=0x7f08000c;
        public static final int set_password_text_left=0x7f080052;
        public static final int spin_style=0x7f080016;
        public static final int tab_style=0x7f08000b;
        public static final int textsizebtn=0x7f080025;
        public static final int textsizeinfo=0x7f080026;
        public static final int textsizenormal=0x7f080023;
        public static final int textsizesorcolor=0x7f080059;
        public static final int textsizesubtitle=0x7f080027;
        public static final int textsizetitle=0x7f080024;
        public static final int title_big=0x7f08000e;
        public static final int tv_acct_info=0x7f080013;
        public static final int tv_middle=0x7f080012;
        public static final int tv_normal=0x7f08000f;
        public static final int tv_notice=0x7f080015;
        public static final int tv_relative_left=0x7f080010;
        public static final int tv_small=0x7f080014;
        public static final int view_line=0x7f080037;
        public static final int view_line_div=0x7f080038;
        public static final int wrap_content=0x7f08000d;
        public static final int yj_customerdialog=0x7f080006;
        public static final int yj_customerprogressdialog=0x7f080007;
        public static final int yj_dialog=0x7f080005;
    }
    public static final class styleable {
        public static final int[] AbsSpinner = { 0x7f010002 };
        /**
         * <p>This symbol is the offset where the {@link com.teltalio.union.yt.R.attr#entries}
         attribute's value can be found in the {@link #AbsSpinner} array.
         */
        public static final int AbsSpinner_entries = 0;
        /**
         * Attributes that can be used with a CircleImageView.
         */
        public static final int[] CircleImageView = { 0x7f010000, 0x7f010001 };
        /**
         * <p>This symbol is the offset where the {@link com.teltalio.union.yt.R.attr#border_color}
         attribute's value can be found in the {@link #CircleImageView} array.
         */
        public static final int CircleImageView_border_color = 1;
        /**
         * <p>This symbol is the offset where the {@link com.teltalio.union.yt.R.attr#border_width}
         attribute's value can be found in the {@link #CircleImageView} array.
         */
        public static final int CircleImageView_border_width = 0;
        public static final int[] Gallery={ 
                0x7f010003, 0x7f010005, 0x7f010006, 0x7f010007
        };
        /**
         * <p>This symbol is the offset where the {@link com.teltalio.union.yt.R.attr#animationDuration}
         attribute's value can be found in the {@link #Gallery} array.
         * 
         * @attr ref {@link com.teltalio.union.yt.R.styleable#Gallery_animationDuration}
         */
        public static final int Gallery_animationDuration = 1;
        /**
         * <p>This symbol is the offset where the {@link com.teltalio.union.yt.R.attr#gravity}
         attribute's value can be found in the {@link #Gallery} array.
         * 
         * @attr ref {@link com.teltalio.union.yt.R.styleable#Gallery_gravity}
         */
        public static final int Gallery_gravity = 0;
        /**
         * <p>This symbol is the offset where the {@link com.teltalio.union.yt.R.attr#spacing}
         attribute's value can be found in the {@link #Gallery} array.
         * 
         * @attr ref {@link com.teltalio.union.yt.R.styleable#Gallery_spacing}
         */
        public static final int Gallery_spacing = 2;
        /**
         * <p>This symbol is the offset where the {@link com.teltalio.union.yt.R.attr#unselectedAlpha}
         attribute's value can be found in the {@link #Gallery} array.
         * 
         * @attr ref {@link com.teltalio.union.yt.R.styleable#Gallery_unselectedAlpha}
         */
        public static final int Gallery_unselectedAlpha = 3;
    }
}
