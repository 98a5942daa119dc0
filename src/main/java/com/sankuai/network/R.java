package com.sankuai.network;

public final class R {
    public R() {
    }

    public static final class style {


        public static final int SingleLineTableItem = 2131820816;

        public static final int SingleLineTableItemWithLeftPadding = 2131820817;

        public static final int SingleLineTableItemWithPadding = 2131820818;

        public static final int TableItem = 2131820820;

        public static final int TableItemWithPadding = 2131820821;

        public static final int content_page_small_text = 2131821142;

    }

    public static final class layout {

        public static final int debug_domain_item = 2131493046;

        public static final int debug_domain_select = 2131493047;

        public static final int debug_panel = 2131493049;

        public static final int debug_test_mapi = 2131493050;

    }


    public static final class id {

        public static final int api_item = 2131296347;

        public static final int beauty_item = 2131296378;

        public static final int black_color = 2131296395;

        public static final int bold = 2131296402;

        public static final int booking_item = 2131296403;

        public static final int btn_open_url = 2131296465;

        public static final int center = 2131296594;

        public static final int check = 2131296606;

        public static final int clear_mapi_cache = 2131296627;

        public static final int config_item = 2131296648;

        public static final int debug_domain = 2131296701;

        public static final int debug_force_network_error = 2131296702;

        public static final int debug_network_delay = 2131296703;

        public static final int debug_network_error = 2131296704;

        public static final int domain_selector = 2131296747;

        public static final int domain_selector_item = 2131296748;

        public static final int email = 2131296793;

        public static final int ga_item = 2131296959;

        public static final int gogo_51ping = 2131296965;

        public static final int gogo_dianping = 2131296966;

        public static final int gogo_mock = 2131296967;

        public static final int gogo_ppe = 2131296968;

        public static final int gray_color = 2131296972;

        public static final int http_enabled = 2131297013;

        public static final int http_type = 2131297014;

        public static final int huihui_item = 2131297015;

        public static final int itemArrow = 2131297109;

        public static final int itemCheckBox = 2131297110;

        public static final int itemCount = 2131297111;

        public static final int itemInput = 2131297112;

        public static final int itemRight1stPic = 2131297113;

        public static final int itemRight2ndPic = 2131297114;

        public static final int itemSubTitle = 2131297115;

        public static final int itemTitle = 2131297116;

        public static final int locate_item = 2131297371;

        public static final int mapi_item = 2131297402;

        public static final int meituan_item = 2131297412;

        public static final int membercard_item = 2131297413;

        public static final int movie_item = 2131297472;

        public static final int number = 2131297552;

        public static final int password = 2131297646;

        public static final int pay_item = 2131297654;

        public static final int phone = 2131297662;

        public static final int request_type = 2131297788;

        public static final int response_text = 2131297792;

        public static final int small = 2131298075;

        public static final int spinner = 2131298090;

        public static final int spinner2 = 2131298091;

        public static final int takeaway_item = 2131298162;

        public static final int text = 2131298188;

        public static final int top = 2131298286;

        public static final int tuan_item = 2131298307;

        public static final int tunnel_config = 2131298308;

        public static final int tunnel_debug = 2131298309;

        public static final int tunnel_debug_frame = 2131298310;

        public static final int tunnel_enabled = 2131298311;

        public static final int tunnel_log = 2131298312;

        public static final int uncheck = 2131298552;

        public static final int utn_enabled = 2131298599;

        public static final int view_url = 2131298648;

        public static final int view_url_input = 2131298649;

        public static final int wns_enabled = 2131298708;

        public static final int yellow_color = 2131298717;

    }

    public static final class drawable {
        public static final int arrow = 2131230850;

        public static final int gray_horizontal_line = 2131231267;

        public static final int lst_line_unselected = 2131231594;
        public static final int table_view_item = 2131232045;

    }


    public static final class dimen {

        public static final int section_height = 2131165556;

        public static final int section_height_with_text = 2131165557;

        public static final int single_line_height = 2131165559;

        public static final int single_line_height_meduim = 2131165560;

        public static final int table_item_padding = 2131165582;

        public static final int text_medium_1 = 2131165584;

    }


    public static final class color {
        public static final int alpha_home_listview_black = 2131099689;
        public static final int alpha_home_listview_white = 2131099690;
        public static final int black = 2131099707;

        public static final int debug_text_color_selector = 2131099886;

        public static final int debug_text_gray_color_selector = 2131099887;

        public static final int debug_text_yellow_color_selector = 2131099888;

        public static final int light_gray = 2131100021;

        public static final int text_color_default = 2131100271;

        public static final int text_color_pressed = 2131100272;

        public static final int white = 2131100315;

        public static final int yellow = 2131100321;

    }


    public static final class attr {

        public static final int arrowImage = 2130968635;

        public static final int checked = 2130968730;

        public static final int clickable = 2130968773;

        public static final int count = 2130968837;

        public static final int count_textType = 2130968838;

        public static final int divider_padding = 2130968886;

        public static final int dptitle = 2130968887;

        public static final int input = 2130969039;

        public static final int input_hint = 2130969041;

        public static final int input_maxLength = 2130969042;

        public static final int input_textType = 2130969043;

        public static final int input_type = 2130969044;

        public static final int itemAlphaDomain = 2130969055;

        public static final int itemBetaDomain = 2130969057;

        public static final int itemCustomDomain = 2130969058;

        public static final int itemDianpingDomain = 2130969059;

        public static final int itemDomainSelector = 2130969060;

        public static final int itemMobileAPIDomain = 2130969066;

        public static final int itemPPEDomain = 2130969068;

        public static final int itemYiminDomain = 2130969075;

        public static final int right1stPic = 2130969402;

        public static final int right2ndPic = 2130969403;

        public static final int show1stPic = 2130969457;

        public static final int show2ndPic = 2130969458;

        public static final int subTitle = 2130969502;

        public static final int subTitle_textType = 2130969503;

        public static final int title_textType = 2130969619;

    }

    public static final class string {


        public static final int app_name = 2131755078;

    }

    public static final class styleable {
        public static final int BasicItem_arrowImage = 0;

        public static final int BasicItem_checked = 1;

        public static final int BasicItem_clickable = 2;

        public static final int BasicItem_count = 3;

        public static final int BasicItem_count_textType = 4;

        public static final int BasicItem_dptitle = 5;

        public static final int BasicItem_input = 6;

        public static final int BasicItem_input_hint = 7;

        public static final int BasicItem_input_maxLength = 8;

        public static final int BasicItem_input_textType = 9;

        public static final int BasicItem_input_type = 10;

        public static final int BasicItem_right1stPic = 11;

        public static final int BasicItem_right2ndPic = 12;

        public static final int BasicItem_show1stPic = 13;

        public static final int BasicItem_show2ndPic = 14;

        public static final int BasicItem_subTitle = 15;

        public static final int BasicItem_subTitle_textType = 16;

        public static final int BasicItem_title_textType = 17;

        public static final int[] BasicItem = {2130968635, 2130968730, 2130968773, 2130968837, 2130968838, 2130968887, 2130969039, 2130969041, 2130969042, 2130969043, 2130969044, 2130969402, 2130969403, 2130969457, 2130969458, 2130969502, 2130969503, 2130969619};

        public static final int DebugDomainItem_itemAlphaDomain = 0;

        public static final int DebugDomainItem_itemBetaDomain = 1;

        public static final int DebugDomainItem_itemCustomDomain = 2;

        public static final int DebugDomainItem_itemDianpingDomain = 3;

        public static final int DebugDomainItem_itemDomainSelector = 4;

        public static final int DebugDomainItem_itemMobileAPIDomain = 5;

        public static final int DebugDomainItem_itemPPEDomain = 6;

        public static final int DebugDomainItem_itemYiminDomain = 7;

        public static final int[] DebugDomainItem = {2130969055, 2130969057, 2130969058, 2130969059, 2130969060, 2130969066, 2130969068, 2130969075};

        public static final int TableView_divider_padding = 0;

        public static final int[] TableView = {2130968886};

    }
}
