package com.melvaria.ffm2.adfree;

public final class R {
    public static final class anim {
        public static final int disappear=0x7f040000;
        public static final int grow_from_bottom=0x7f040001;
        public static final int grow_from_bottomleft_to_topright=0x7f040002;
        public static final int grow_from_bottomright_to_topleft=0x7f040003;
        public static final int grow_from_top=0x7f040004;
        public static final int grow_from_topleft_to_bottomright=0x7f040005;
        public static final int grow_from_topright_to_bottomleft=0x7f040006;
        public static final int pump_bottom=0x7f040007;
        public static final int pump_top=0x7f040008;
        public static final int rail=0x7f040009;
        public static final int shrink_from_bottom=0x7f04000a;
        public static final int shrink_from_bottomleft_to_topright=0x7f04000b;
        public static final int shrink_from_bottomright_to_topleft=0x7f04000c;
        public static final int shrink_from_top=0x7f04000d;
        public static final int shrink_from_topleft_to_bottomright=0x7f04000e;
        public static final int shrink_from_topright_to_bottomleft=0x7f04000f;
        public static final int slide_left_in=0x7f040010;
        public static final int slide_left_out=0x7f040011;
        public static final int slide_right_in=0x7f040012;
        public static final int slide_right_out=0x7f040013;
    }
    public static final class array {
        public static final int sortby=0x7f0a0001;
        public static final int view=0x7f0a0000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f060009;
        public static final int blue=0x7f060008;
        public static final int cell_empty=0x7f060001;
        public static final int cell_empty_hover=0x7f060003;
        public static final int cell_filled=0x7f060002;
        public static final int cell_filled_hover=0x7f060004;
        public static final int drop_target_color1=0x7f06000b;
        public static final int drop_target_color2=0x7f06000c;
        public static final int drop_target_disabled=0x7f06000e;
        public static final int drop_target_enabled=0x7f06000d;
        public static final int green=0x7f060006;
        public static final int grid_background=0x7f060000;
        public static final int red=0x7f060005;
        public static final int white=0x7f06000a;
        public static final int yellow=0x7f060007;
    }
    public static final class dimen {
        public static final int button_bar_height=0x7f070001;
        public static final int button_bar_height_portrait=0x7f070002;
        public static final int delete_zone_padding=0x7f070006;
        public static final int delete_zone_size=0x7f070005;
        public static final int half_status_bar_height=0x7f070004;
        public static final int scroll_zone=0x7f070007;
        public static final int status_bar_height=0x7f070003;
        public static final int title_texture_width=0x7f070000;
    }
    public static final class drawable {
        public static final int action_item_btn=0x7f020000;
        public static final int action_item_selected=0x7f020001;
        public static final int arrow_down=0x7f020002;
        public static final int arrow_up=0x7f020003;
        public static final int btn_black=0x7f020004;
        public static final int btn_dropdown_normal=0x7f020005;
        public static final int btn_dropdown_selected=0x7f020006;
        public static final int btn_grey=0x7f020007;
        public static final int btn_orange_matte=0x7f020008;
        public static final int btn_selector=0x7f020009;
        public static final int cantrans=0x7f02000a;
        public static final int cap=0x7f02000b;
        public static final int captain=0x7f02000c;
        public static final int cellshape=0x7f02000d;
        public static final int cellshape1=0x7f02000e;
        public static final int down=0x7f02000f;
        public static final int grid_back=0x7f020010;
        public static final int ic_launcher=0x7f020011;
        public static final int info=0x7f020012;
        public static final int injured=0x7f020013;
        public static final int mail=0x7f020014;
        public static final int myback=0x7f020015;
        public static final int new1=0x7f020016;
        public static final int next=0x7f020017;
        public static final int popup=0x7f020018;
        public static final int prev=0x7f020019;
        public static final int same=0x7f02001a;
        public static final int shirt_1=0x7f02001b;
        public static final int shirt_10=0x7f02001c;
        public static final int shirt_10_1=0x7f02001d;
        public static final int shirt_11=0x7f02001e;
        public static final int shirt_11_1=0x7f02001f;
        public static final int shirt_12=0x7f020020;
        public static final int shirt_12_1=0x7f020021;
        public static final int shirt_13=0x7f020022;
        public static final int shirt_13_1=0x7f020023;
        public static final int shirt_14=0x7f020024;
        public static final int shirt_14_1=0x7f020025;
        public static final int shirt_15=0x7f020026;
        public static final int shirt_15_1=0x7f020027;
        public static final int shirt_16=0x7f020028;
        public static final int shirt_16_1=0x7f020029;
        public static final int shirt_17=0x7f02002a;
        public static final int shirt_17_1=0x7f02002b;
        public static final int shirt_18=0x7f02002c;
        public static final int shirt_18_1=0x7f02002d;
        public static final int shirt_19=0x7f02002e;
        public static final int shirt_19_1=0x7f02002f;
        public static final int shirt_1_1=0x7f020030;
        public static final int shirt_2=0x7f020031;
        public static final int shirt_20=0x7f020032;
        public static final int shirt_20_1=0x7f020033;
        public static final int shirt_2_1=0x7f020034;
        public static final int shirt_3=0x7f020035;
        public static final int shirt_3_1=0x7f020036;
        public static final int shirt_4=0x7f020037;
        public static final int shirt_4_1=0x7f020038;
        public static final int shirt_5=0x7f020039;
        public static final int shirt_5_1=0x7f02003a;
        public static final int shirt_6=0x7f02003b;
        public static final int shirt_6_1=0x7f02003c;
        public static final int shirt_7=0x7f02003d;
        public static final int shirt_7_1=0x7f02003e;
        public static final int shirt_8=0x7f02003f;
        public static final int shirt_8_1=0x7f020040;
        public static final int shirt_9=0x7f020041;
        public static final int shirt_9_1=0x7f020042;
        public static final int spinner_selector=0x7f020043;
        public static final int tab_selector=0x7f020044;
        public static final int title=0x7f020045;
        public static final int trans=0x7f020046;
        public static final int transfergrid=0x7f020047;
        public static final int up=0x7f020048;
        public static final int vcap=0x7f020049;
        public static final int vice_captain=0x7f02004a;
    }
    public static final class id {
        public static final int LinearLayout=0x7f0c0007;
        public static final int RelativeLayout1=0x7f0c0018;
        public static final int adView=0x7f0c0019;
        public static final int arrow_down=0x7f0c0033;
        public static final int arrow_up=0x7f0c0032;
        public static final int button1=0x7f0c0010;
        public static final int button2=0x7f0c0011;
        public static final int checkBox1=0x7f0c000f;
        public static final int confirm=0x7f0c0016;
        public static final int drag_layer=0x7f0c0014;
        public static final int editText1=0x7f0c001d;
        public static final int editText2=0x7f0c001e;
        public static final int expandableListView1=0x7f0c0012;
        public static final int frameLayout1=0x7f0c0008;
        public static final int gameweek=0x7f0c0006;
        public static final int horizontalScrollView1=0x7f0c0035;
        public static final int horizontalsv=0x7f0c0022;
        public static final int imageButton1=0x7f0c0020;
        public static final int imageButton2=0x7f0c0026;
        public static final int imageView1=0x7f0c0003;
        public static final int imageView2=0x7f0c0009;
        public static final int imageView3=0x7f0c000a;
        public static final int imageView4=0x7f0c000b;
        public static final int image_grid_view=0x7f0c0015;
        public static final int iv_icon=0x7f0c0000;
        public static final int linearLayout1=0x7f0c0021;
        public static final int myselector=0x7f0c003d;
        public static final int ngw=0x7f0c003c;
        public static final int pgw=0x7f0c003b;
        public static final int pts=0x7f0c0005;
        public static final int register=0x7f0c001f;
        public static final int relativeLayout1=0x7f0c0017;
        public static final int relativeLayout2=0x7f0c0037;
        public static final int relativeLayout3=0x7f0c0039;
        public static final int relativelayout1=0x7f0c0029;
        public static final int reset=0x7f0c0036;
        public static final int retry=0x7f0c0013;
        public static final int scrollView1=0x7f0c0028;
        public static final int scroller=0x7f0c0030;
        public static final int spinner1=0x7f0c0038;
        public static final int spinner2=0x7f0c003a;
        public static final int tab1=0x7f0c0023;
        public static final int tab2=0x7f0c0024;
        public static final int tab3=0x7f0c0025;
        public static final int tableLayout1=0x7f0c000e;
        public static final int tableLayout2=0x7f0c001a;
        public static final int tableLayout3=0x7f0c001c;
        public static final int tableRow1=0x7f0c002a;
        public static final int tableRow2=0x7f0c002b;
        public static final int tableRow3=0x7f0c002c;
        public static final int tableRow4=0x7f0c002d;
        public static final int team=0x7f0c0004;
        public static final int textView1=0x7f0c000c;
        public static final int textView2=0x7f0c000d;
        public static final int textView3=0x7f0c001b;
        public static final int textView4=0x7f0c002e;
        public static final int textView5=0x7f0c0027;
        public static final int textView6=0x7f0c002f;
        public static final int tracks=0x7f0c0031;
        public static final int tv_title=0x7f0c0001;
        public static final int widget=0x7f0c0002;
        public static final int webView1=0x7f0c0034;
    }
    public static final class integer {
        public static final int num_columns=0x7f090001;
        public static final int num_images=0x7f090000;
    }
    public static final class layout {
        public static final int action_item_horizontal=0x7f030000;
        public static final int action_item_vertical=0x7f030001;
        public static final int appwidget=0x7f030002;
        public static final int cell=0x7f030003;
        public static final int confirmtrans=0x7f030004;
        public static final int fixtures=0x7f030005;
        public static final int grid=0x7f030006;
        public static final int horiz_separator=0x7f030007;
        public static final int leauge=0x7f030008;
        public static final int login=0x7f030009;
        public static final int main=0x7f03000a;
        public static final int playerinfo=0x7f03000b;
        public static final int popup=0x7f03000c;
        public static final int popup_horizontal=0x7f03000d;
        public static final int popup_vertical=0x7f03000e;
        public static final int rules=0x7f03000f;
        public static final int scout=0x7f030010;
        public static final int standings=0x7f030011;
        public static final int transfergrid=0x7f030012;
        public static final int transferlist=0x7f030013;
        public static final int viewptsgrid=0x7f030014;
    }
    public static final class string {
        public static final int app_name=0x7f080002;
        public static final int hello=0x7f080001;
        public static final int instructions=0x7f080000;
    }
    public static final class style {
        public static final int Animations=0x7f0b0000;
        public static final int Animations_PopDownMenu=0x7f0b0001;
        public static final int Animations_PopDownMenu_Center=0x7f0b0002;
        public static final int Animations_PopDownMenu_Left=0x7f0b0003;
        public static final int Animations_PopDownMenu_Reflect=0x7f0b0005;
        public static final int Animations_PopDownMenu_Right=0x7f0b0004;
        public static final int Animations_PopUpMenu=0x7f0b0006;
        public static final int Animations_PopUpMenu_Center=0x7f0b0007;
        public static final int Animations_PopUpMenu_Left=0x7f0b0008;
        public static final int Animations_PopUpMenu_Reflect=0x7f0b000a;
        public static final int Animations_PopUpMenu_Right=0x7f0b0009;
        public static final int ButtonText=0x7f0b000b;
    }
    public static final class xml {
        public static final int appwidget_info=0x7f050000;
    }
}
