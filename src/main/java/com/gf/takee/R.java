package com.gf.takee;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040000;
        public static final int white=0x7f040001;
        public static final int title_bg=0x7f040002;
        public static final int warning=0x7f040003;
    }
    public static final class dimen {
        public static final int activity_content_margin=0x7f050000;
        public static final int activity_title_text_padding=0x7f050001;
        public static final int selector_inner_padding=0x7f050002;
    }
    public static final class drawable {
        public static final int button_bg=0x7f020000;
        public static final int button_bg_d=0x7f020001;
        public static final int button_bg_dis=0x7f020002;
        public static final int button_bg_p=0x7f020003;
        public static final int divider_big=0x7f020004;
        public static final int divider_small=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int select_gray=0x7f020007;
        public static final int select_green=0x7f020008;
        public static final int selector_bg=0x7f020009;
        public static final int selector_bg_d=0x7f02000a;
        public static final int selector_bg_p=0x7f02000b;
    }
    public static final class id {
        public static final int amount=0x7f080012;
        public static final int bonus=0x7f080013;
        public static final int divider=0x7f08000b;
        public static final int divider_tiny=0x7f08000e;
        public static final int game_name=0x7f080005;
        public static final int listView=0x7f080010;
        public static final int money=0x7f080014;
        public static final int nickname=0x7f08000a;
        public static final int nickname_container=0x7f080007;
        public static final int nickname_lable=0x7f080008;
        public static final int not_found_role_tips=0x7f080009;
        public static final int prepaid=0x7f08000f;
        public static final int prepaid_game=0x7f080003;
        public static final int progressBar=0x7f080001;
        public static final int selcet_prepaid_amount_tips=0x7f08000d;
        public static final int select=0x7f080011;
        public static final int select_prepaid_amount_container=0x7f08000c;
        public static final int select_server=0x7f080004;
        public static final int server_name=0x7f080006;
        public static final int state=0x7f080015;
        public static final int title=0x7f080002;
        public static final int webView=0x7f080000;
    }
    public static final class layout {
        public static final int activity_login=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int payment_list_item=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int login_fail=0x7f060009;
        public static final int nickname=0x7f060003;
        public static final int not_found_role_tips=0x7f060006;
        public static final int prepaid=0x7f060008;
        public static final int prepaid_game=0x7f060001;
        public static final int select_game_tips=0x7f060004;
        public static final int select_prepaid_amount_tips=0x7f060007;
        public static final int select_server=0x7f060002;
        public static final int select_server_tips=0x7f060005;
        public static final int wuyou_cancel=0x7f06000d;
        public static final int wuyou_check_notice=0x7f06000b;
        public static final int wuyou_check_title=0x7f06000a;
        public static final int wuyou_pay_failed=0x7f060010;
        public static final int wuyou_pay_ing=0x7f060011;
        public static final int wuyou_pay_not_failed=0x7f06000f;
        public static final int wuyou_pay_update=0x7f06000e;
        public static final int wuyou_sdk_consumeorder_failed=0x7f060015;
        public static final int wuyou_sdk_google_init=0x7f060016;
        public static final int wuyou_sdk_notice=0x7f060012;
        public static final int wuyou_sdk_pay_success=0x7f060017;
        public static final int wuyou_sdk_queryorder_failed=0x7f060014;
        public static final int wuyou_sdk_sure=0x7f060013;
        public static final int wuyou_sure=0x7f06000c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
