package com.qualator.appfabu;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int action_bar=0x7f05000a;
        public static final int action_bar_pressed=0x7f05000b;
        public static final int black=0x7f05000e;
        public static final int body_background=0x7f050007;
        public static final int button_text=0x7f050009;
        public static final int clear=0x7f050008;
        public static final int green=0x7f050011;
        public static final int link_color=0x7f050002;
        public static final int mention_background=0x7f05000d;
        public static final int opaque_red=0x7f050000;
        public static final int red=0x7f050012;
        public static final int self_background=0x7f05000c;
        public static final int simiple_button_color=0x7f050005;
        public static final int simple_text_color=0x7f050006;
        public static final int status_background=0x7f050003;
        public static final int status_text=0x7f050004;
        public static final int translucent_red=0x7f050001;
        public static final int white=0x7f05000f;
        public static final int yellow=0x7f050010;
    }
    public static final class drawable {
        public static final int btn_qq=0x7f020000;
        public static final int btn_weibo=0x7f020001;
        public static final int qualator_logo=0x7f020002;
        public static final int qualator_logo_small=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int label_color=0x7f020007;
        public static final int share_firends=0x7f020005;
        public static final int share_wechat=0x7f020006;
        public static final int status_color=0x7f020008;
        public static final int tweet_color=0x7f02000a;
        public static final int tweet_meta_color=0x7f02000b;
        public static final int tweet_user_color=0x7f020009;
    }
    public static final class id {
        public static final int WebContainer=0x7f080000;
        public static final int creadCardIDItem=0x7f080017;
        public static final int creadCardIDVal=0x7f080018;
        public static final int dialog_layout=0x7f080001;
        public static final int login_line=0x7f080006;
        public static final int login_notice_2=0x7f080002;
        public static final int login_notice_3=0x7f080003;
        public static final int merchantNameItem=0x7f080008;
        public static final int merchantNameVal=0x7f080009;
        public static final int moneyItem=0x7f08001a;
        public static final int moneyVal=0x7f08001b;
        public static final int orderIDItem=0x7f08000b;
        public static final int orderIDVal=0x7f08000c;
        public static final int share_firends=0x7f080005;
        public static final int share_wechat=0x7f080004;
        public static final int signItem=0x7f08001d;
        public static final int tableRow1=0x7f080007;
        public static final int tableRow2=0x7f08000a;
        public static final int tableRow3=0x7f08000d;
        public static final int tableRow4=0x7f080010;
        public static final int tableRow5=0x7f080013;
        public static final int tableRow6=0x7f080016;
        public static final int tableRow7=0x7f080019;
        public static final int tableRow8=0x7f08001c;
        public static final int tablet_clear=0x7f080020;
        public static final int tablet_ok=0x7f08001f;
        public static final int tablet_view=0x7f08001e;
        public static final int termianalIDItem=0x7f08000e;
        public static final int termianalVal=0x7f08000f;
        public static final int transDateItem=0x7f080014;
        public static final int transDateVal=0x7f080015;
        public static final int transIDItem=0x7f080011;
        public static final int transIDVal=0x7f080012;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int custom_dialog=0x7f030001;
        public static final int write_pad=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int bottom_anim_style=0x7f070003;
        public static final int custom_dialog=0x7f070002;
    }
    public static final class anim {
        public static final int in_from_bottom=0x7f040000;
        public static final int out_from_bottom=0x7f040001;
    }
}
