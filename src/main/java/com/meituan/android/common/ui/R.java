package com.meituan.android.common.ui;

public final class R {
    public static final class anim {
        public static final int commonui_fade_in = 0x7f010012;
        public static final int commonui_fade_out = 0x7f010013;
        public static final int commonui_mongolia_bottom_popup_window_bottom_in = 0x7f010014;
        public static final int commonui_mongolia_bottom_popup_window_out = 0x7f010015;
        public static final int commonui_mongolia_top_popup_window_bottom_in = 0x7f010016;
        public static final int commonui_mongolia_top_popup_window_bottom_out = 0x7f010017;
    }

    public static final class attr {
        public static final int alphabetPadding = 0x7f040035;
        public static final int aspectRatioHeight = 0x7f04003d;
        public static final int aspectRatioWidth = 0x7f04003e;
        public static final int borderRadius = 0x7f04005d;
        public static final int buttonText = 0x7f040087;
        public static final int column = 0x7f0400e5;
        public static final int columnPadding = 0x7f0400e8;
        public static final int column_divider = 0x7f0400e9;
        public static final int column_divider_size = 0x7f0400ea;
        public static final int column_span = 0x7f0400eb;
        public static final int contentColor = 0x7f0400f0;
        public static final int contentPaddingMenuView = 0x7f0400fc;
        public static final int contentSize = 0x7f040100;
        public static final int contentView = 0x7f040101;
        public static final int drawable0 = 0x7f04013c;
        public static final int drawable1 = 0x7f04013d;
        public static final int drawable2 = 0x7f04013e;
        public static final int drawable3 = 0x7f04013f;
        public static final int drawable4 = 0x7f040140;
        public static final int drawable5 = 0x7f040141;
        public static final int drawable6 = 0x7f040142;
        public static final int edittexttype = 0x7f040155;
        public static final int elementBackgroundColor = 0x7f040156;
        public static final int elementDrawable = 0x7f040157;
        public static final int elementHeight = 0x7f040158;
        public static final int elementPadding = 0x7f040159;
        public static final int elementWidth = 0x7f04015a;
        public static final int endColor = 0x7f04015e;
        public static final int fixedAspectRatioImage = 0x7f04017d;
        public static final int headerView = 0x7f04019a;
        public static final int horizontalSpace = 0x7f0401aa;
        public static final int indicatorCount = 0x7f0401c2;
        public static final int indicatorDrawable = 0x7f0401c3;
        public static final int indicatorPadding = 0x7f0401c6;
        public static final int isHeaderParallax = 0x7f0401da;
        public static final int lineSpacing = 0x7f04025e;
        public static final int mainMessage = 0x7f040277;
        public static final int maxRowCount = 0x7f040280;
        public static final int maxStarsCount = 0x7f040281;
        public static final int maxWidthScale = 0x7f040282;
        public static final int menuTitlePadding = 0x7f040287;
        public static final int mtAlphabetViewStyle = 0x7f040293;
        public static final int mtCenter_vertical = 0x7f040294;
        public static final int mtMenuViewStyle = 0x7f040295;
        public static final int mtRangeSeekBarStyle = 0x7f040296;
        public static final int mtText_distance = 0x7f040297;
        public static final int mtText_size = 0x7f040298;
        public static final int mtUserGrowthViewStyle = 0x7f040299;
        public static final int nopadding_text = 0x7f0402ad;
        public static final int nopadding_text_color = 0x7f0402ae;
        public static final int nopadding_text_size = 0x7f0402af;
        public static final int numStarsCount = 0x7f0402b4;
        public static final int pageImage = 0x7f0402ce;
        public static final int pathColor = 0x7f0402ed;
        public static final int pathRadius = 0x7f0402ee;
        public static final int pricePadding = 0x7f040309;
        public static final int priority = 0x7f04030d;
        public static final int priority_layout_gravity = 0x7f04030e;
        public static final int progressDrawable = 0x7f040312;
        public static final int progressDrawablePadding = 0x7f040313;
        public static final int recommendGridLayout = 0x7f04032f;
        public static final int rfl_border = 0x7f040336;
        public static final int rfl_borderColor = 0x7f040337;
        public static final int rfl_borderWidth = 0x7f040338;
        public static final int rfl_radius = 0x7f040339;
        public static final int row = 0x7f040343;
        public static final int rowAlign = 0x7f040344;
        public static final int rowGravity = 0x7f040346;
        public static final int rowPadding = 0x7f040348;
        public static final int rowSplitParts = 0x7f040349;
        public static final int row_count = 0x7f04034a;
        public static final int row_divider = 0x7f04034b;
        public static final int row_divider_size = 0x7f04034c;
        public static final int row_span = 0x7f04034d;
        public static final int secondaryProgressDrawable = 0x7f04035d;
        public static final int sepPadding = 0x7f040366;
        public static final int shadowColor = 0x7f040368;
        public static final int shadowDx = 0x7f040369;
        public static final int shadowDy = 0x7f04036a;
        public static final int shadowRadius = 0x7f04036b;
        public static final int shadowRx = 0x7f04036c;
        public static final int shadowRy = 0x7f04036d;
        public static final int shadowShape = 0x7f04036e;
        public static final int shadowSide = 0x7f04036f;
        public static final int spannablegrid_column_count = 0x7f040385;
        public static final int startColor = 0x7f04038d;
        public static final int subMessage = 0x7f04039d;
        public static final int tagMaxWidth = 0x7f0403c6;
        public static final int tagMultipleMax = 0x7f0403c7;
        public static final int titleColor = 0x7f040405;
        public static final int titleSize = 0x7f04040d;
        public static final int verticalSpace = 0x7f040448;
        public static final int zoomView = 0x7f040496;
    }

    public static final class color {
        public static final int commonui_action_bar_tab_selector_default_color = 0x7f0600a8;
        public static final int commonui_action_bar_tab_text_selector_default = 0x7f0600a9;
        public static final int commonui_alphabet_view_path_color = 0x7f0600aa;
        public static final int commonui_alphabet_view_text_color = 0x7f0600ab;
        public static final int commonui_ancillary_messages_color = 0x7f0600ac;
        public static final int commonui_black2 = 0x7f0600ad;
        public static final int commonui_button_gray_disable = 0x7f0600af;
        public static final int commonui_button_gray_normal = 0x7f0600b0;
        public static final int commonui_button_gray_press = 0x7f0600b1;
        public static final int commonui_button_green_disable = 0x7f0600b2;
        public static final int commonui_button_green_normal = 0x7f0600b3;
        public static final int commonui_button_green_press = 0x7f0600b4;
        public static final int commonui_button_linetype_banner_text_blackcolor = 0x7f0600b5;
        public static final int commonui_button_linetype_banner_text_greencolor = 0x7f0600b6;
        public static final int commonui_button_linetype_c1 = 0x7f0600b7;
        public static final int commonui_button_linetype_c2 = 0x7f0600b8;
        public static final int commonui_button_linetype_text_color = 0x7f0600b9;
        public static final int commonui_button_red_disable = 0x7f0600bb;
        public static final int commonui_button_red_normal = 0x7f0600bc;
        public static final int commonui_button_red_press = 0x7f0600bd;
        public static final int commonui_button_yellow_disable = 0x7f0600be;
        public static final int commonui_button_yellow_normal = 0x7f0600bf;
        public static final int commonui_button_yellow_press = 0x7f0600c0;
        public static final int commonui_color_303030 = 0x7f0600c1;
        public static final int commonui_content_color = 0x7f0600c2;
        public static final int commonui_dialog_button_color_selector = 0x7f0600c3;
        public static final int commonui_dialog_button_disable = 0x7f0600c4;
        public static final int commonui_dialog_layout_background_color = 0x7f0600c5;
        public static final int commonui_editext_button_click = 0x7f0600c6;
        public static final int commonui_editext_button_normal = 0x7f0600c7;
        public static final int commonui_editext_button_text_color = 0x7f0600c8;
        public static final int commonui_editext_hint_text_color = 0x7f0600c9;
        public static final int commonui_editext_pay_text_color = 0x7f0600ca;
        public static final int commonui_editext_text_color = 0x7f0600cb;
        public static final int commonui_editext_warning_color = 0x7f0600cc;
        public static final int commonui_light_green = 0x7f0600cd;
        public static final int commonui_link_color = 0x7f0600ce;
        public static final int commonui_list_item_golden = 0x7f0600cf;
        public static final int commonui_menu_view_content_color = 0x7f0600d0;
        public static final int commonui_menu_view_title_color = 0x7f0600d1;
        public static final int commonui_mongolia_popup_window_bg = 0x7f0600d2;
        public static final int commonui_msg_color = 0x7f0600d3;
        public static final int commonui_orange = 0x7f0600d4;
        public static final int commonui_secondary_message_replace_color = 0x7f0600d5;
        public static final int commonui_secondary_messages_color = 0x7f0600d6;
        public static final int commonui_tab_bottomline_color = 0x7f0600d7;
        public static final int commonui_tab_indicator_color = 0x7f0600d8;
        public static final int commonui_tab_popup_background_color = 0x7f0600d9;
        public static final int commonui_tab_text_selecter_color_default = 0x7f0600da;
        public static final int commonui_title_color = 0x7f0600db;
        public static final int commonui_title_replace_color = 0x7f0600dc;
        public static final int commonui_transparent = 0x7f0600dd;
        public static final int commonui_unusable_color = 0x7f0600de;
        public static final int commonui_user_growth_view_text_color = 0x7f0600df;
        public static final int commonui_warning_content_color = 0x7f0600e0;
        public static final int commonui_white = 0x7f0600e1;
        public static final int commonui_yellow_text_color = 0x7f0600e2;
    }

    public static final class dimen {
        public static final int commonui_action_bar_ll_search_box_h = 0x7f07005f;
        public static final int commonui_action_bar_size = 0x7f070060;
        public static final int commonui_alphabet_view_alphabet_padding = 0x7f070061;
        public static final int commonui_alphabet_view_path_radius = 0x7f070062;
        public static final int commonui_alphabet_view_text_size = 0x7f070063;
        public static final int commonui_bottomsheets_image_margin_top = 0x7f070064;
        public static final int commonui_bottomsheets_image_width = 0x7f070065;
        public static final int commonui_bottomsheets_listitem_image_height = 0x7f070066;
        public static final int commonui_bottomsheets_listitem_text_size = 0x7f070067;
        public static final int commonui_bottomsheets_listitem_title_paddingleft = 0x7f070068;
        public static final int commonui_bottomsheets_listitem_title_size = 0x7f070069;
        public static final int commonui_bottomsheets_recycleview_marginbottom = 0x7f07006a;
        public static final int commonui_bottomsheets_recycleview_verticalspacing = 0x7f07006b;
        public static final int commonui_bottomsheets_text_padding_top = 0x7f07006c;
        public static final int commonui_bottomsheets_text_size = 0x7f07006d;
        public static final int commonui_bottomsheets_title_height = 0x7f07006e;
        public static final int commonui_bottomsheets_title_text_size = 0x7f07006f;
        public static final int commonui_edittext_anonymous_margin = 0x7f070070;
        public static final int commonui_edittext_clear_icon_size = 0x7f070071;
        public static final int commonui_edittext_height = 0x7f070072;
        public static final int commonui_edittext_outside_padding_right = 0x7f070073;
        public static final int commonui_edittext_outside_padding_top = 0x7f070074;
        public static final int commonui_edittext_padding_left = 0x7f070075;
        public static final int commonui_edittext_padding_right = 0x7f070076;
        public static final int commonui_edittext_pay_hint_padding_top = 0x7f070077;
        public static final int commonui_edittext_pay_hint_text_size = 0x7f070078;
        public static final int commonui_edittext_pay_padding_right = 0x7f070079;
        public static final int commonui_edittext_pay_padding_top = 0x7f07007a;
        public static final int commonui_edittext_pay_text_size = 0x7f07007b;
        public static final int commonui_edittext_right_hint_textsize = 0x7f07007c;
        public static final int commonui_edittext_right_textsize = 0x7f07007d;
        public static final int commonui_edittext_textsize = 0x7f07007e;
        public static final int commonui_edittext_width = 0x7f07007f;
        public static final int commonui_listselector_item_height = 0x7f070080;
        public static final int commonui_menu_view_content_padding = 0x7f070081;
        public static final int commonui_menu_view_line_spacing = 0x7f070082;
        public static final int commonui_menu_view_price_padding = 0x7f070083;
        public static final int commonui_menu_view_sep_padding = 0x7f070084;
        public static final int commonui_menu_view_text_size = 0x7f070085;
        public static final int commonui_menu_view_title_padding = 0x7f070086;
        public static final int commonui_range_seek_bar_title_text_size = 0x7f070087;
        public static final int commonui_range_seek_bar_title_top_padding = 0x7f070088;
        public static final int commonui_tab_height = 0x7f070089;
        public static final int commonui_tab_indicator_height = 0x7f07008a;
        public static final int commonui_tab_text_size = 0x7f07008b;
        public static final int commonui_tab_width = 0x7f07008c;
        public static final int commonui_text_size_h1 = 0x7f07008d;
        public static final int commonui_text_size_h10 = 0x7f07008e;
        public static final int commonui_text_size_h11 = 0x7f07008f;
        public static final int commonui_text_size_h12 = 0x7f070090;
        public static final int commonui_text_size_h2 = 0x7f070091;
        public static final int commonui_text_size_h3 = 0x7f070092;
        public static final int commonui_text_size_h4 = 0x7f070093;
        public static final int commonui_text_size_h5 = 0x7f070094;
        public static final int commonui_text_size_h6 = 0x7f070095;
        public static final int commonui_text_size_h7 = 0x7f070096;
        public static final int commonui_text_size_h8 = 0x7f070097;
        public static final int commonui_text_size_h9 = 0x7f070098;
        public static final int commonui_user_growth_view_drawable_padding = 0x7f070099;
        public static final int commonui_user_growth_view_indicator_padding = 0x7f07009a;
        public static final int commonui_user_growth_view_progress_drawable_padding = 0x7f07009b;
        public static final int commonui_user_growth_view_text_size = 0x7f07009c;
        public static final int default_column_padding = 0x7f0700a6;
        public static final int default_rangeseekbar_line_height = 0x7f0700a7;
        public static final int default_rangeseekbar_text_size = 0x7f0700a8;
        public static final int default_row_padding = 0x7f0700aa;
    }

    public static final class drawable {
        public static final int commonui_action_bar_bg_search_box = 0x7f08013e;
        public static final int commonui_action_bar_bg_tab_selector_default = 0x7f08013f;
        public static final int commonui_action_bar_ic_arrow_left = 0x7f080140;
        public static final int commonui_action_bar_ic_arrow_right = 0x7f080141;
        public static final int commonui_action_bar_ic_location = 0x7f080142;
        public static final int commonui_action_bar_ic_search = 0x7f080143;
        public static final int commonui_actionbar_white_background = 0x7f080144;
        public static final int commonui_btn_edit_normal = 0x7f080145;
        public static final int commonui_btn_edit_pressed = 0x7f080146;
        public static final int commonui_button_bar_bottom_background1 = 0x7f080147;
        public static final int commonui_button_bar_bottom_background2 = 0x7f080148;
        public static final int commonui_button_facetype_gray_background1 = 0x7f080149;
        public static final int commonui_button_facetype_gray_background2 = 0x7f08014a;
        public static final int commonui_button_facetype_green_background1 = 0x7f08014b;
        public static final int commonui_button_facetype_green_background2 = 0x7f08014c;
        public static final int commonui_button_facetype_red_background1 = 0x7f08014d;
        public static final int commonui_button_facetype_red_background2 = 0x7f08014e;
        public static final int commonui_button_facetype_yellow_background1 = 0x7f08014f;
        public static final int commonui_button_facetype_yellow_background2 = 0x7f080150;
        public static final int commonui_button_linetype_background1 = 0x7f080151;
        public static final int commonui_button_linetype_background2 = 0x7f080152;
        public static final int commonui_button_linetype_banner_background = 0x7f080153;
        public static final int commonui_button_linetype_imageview = 0x7f080154;
        public static final int commonui_circle_checked_button_selected = 0x7f080155;
        public static final int commonui_dialog_background = 0x7f080156;
        public static final int commonui_dialog_checkbox_normal = 0x7f080157;
        public static final int commonui_dialog_checkbox_selected = 0x7f080158;
        public static final int commonui_dialog_list_checkbox = 0x7f080159;
        public static final int commonui_editext_clear = 0x7f08015a;
        public static final int commonui_edittext_comment_style = 0x7f08015b;
        public static final int commonui_edittext_container_style = 0x7f08015c;
        public static final int commonui_edittext_cornor = 0x7f08015d;
        public static final int commonui_edittext_multitext_style = 0x7f08015e;
        public static final int commonui_edittext_right_inside_button_click_shape = 0x7f08015f;
        public static final int commonui_edittext_right_inside_button_selector = 0x7f080160;
        public static final int commonui_edittext_right_inside_button_shape = 0x7f080161;
        public static final int commonui_empty_page_button_bg = 0x7f080162;
        public static final int commonui_empty_page_button_bg_click = 0x7f080163;
        public static final int commonui_empty_page_button_bg_selector = 0x7f080164;
        public static final int commonui_empty_page_network_error = 0x7f080165;
        public static final int commonui_ic_clear_disabled = 0x7f080166;
        public static final int commonui_ic_clear_enabled = 0x7f080167;
        public static final int commonui_ic_global_arrow_right = 0x7f080168;
        public static final int commonui_ic_search_clear = 0x7f080169;
        public static final int commonui_ic_user_growth_0 = 0x7f08016a;
        public static final int commonui_ic_user_growth_1 = 0x7f08016b;
        public static final int commonui_ic_user_growth_2 = 0x7f08016c;
        public static final int commonui_ic_user_growth_3 = 0x7f08016d;
        public static final int commonui_ic_user_growth_4 = 0x7f08016e;
        public static final int commonui_ic_user_growth_5 = 0x7f08016f;
        public static final int commonui_ic_user_growth_6 = 0x7f080170;
        public static final int commonui_overlay = 0x7f080171;
        public static final int commonui_pop_btn_hide = 0x7f080172;
        public static final int commonui_pop_btn_show = 0x7f080173;
        public static final int commonui_pull_image = 0x7f080174;
        public static final int commonui_range_seekbar_line = 0x7f080175;
        public static final int commonui_range_seekbar_slide_block = 0x7f080176;
        public static final int commonui_range_seekbar_thumb = 0x7f080177;
        public static final int commonui_rangeseekbar_line_selected = 0x7f080178;
        public static final int commonui_rangeseekbar_node = 0x7f080179;
        public static final int commonui_rangeseekbar_node_edge = 0x7f08017a;
        public static final int commonui_rangeseekbar_node_middle = 0x7f08017b;
        public static final int commonui_right_arrow = 0x7f08017c;
        public static final int commonui_rmb_icon = 0x7f08017d;
        public static final int commonui_sale_promotion_background = 0x7f08017e;
        public static final int commonui_sales_promotion_text = 0x7f08017f;
        public static final int commonui_selector_circle_image_normal = 0x7f080180;
        public static final int commonui_selector_circle_image_selected = 0x7f080181;
        public static final int commonui_selector_square_image_normal = 0x7f080182;
        public static final int commonui_selector_square_image_selected = 0x7f080183;
        public static final int commonui_square_checked_button_selected = 0x7f080184;
        public static final int commonui_user_growth_indicator = 0x7f080185;
        public static final int commonui_user_growth_progress = 0x7f080186;
        public static final int commonui_user_growth_secondary_progress = 0x7f080187;
        public static final int ic_clear = 0x7f0802b7;
        public static final int rangeseekbar_horizontal_divider = 0x7f080461;
    }

    public static final class id {
        public static final int adjust = 0x7f090045;
        public static final int all = 0x7f090055;
        public static final int basic = 0x7f090076;
        public static final int basic_clear = 0x7f090077;
        public static final int basic_title = 0x7f090079;
        public static final int bottom = 0x7f090096;
        public static final int bottom_container = 0x7f09009d;
        public static final int button = 0x7f0900ed;
        public static final int button_container = 0x7f090101;
        public static final int center = 0x7f090152;
        public static final int center_horizontal = 0x7f090157;
        public static final int checkbox = 0x7f090163;
        public static final int clear_title = 0x7f090174;
        public static final int comment = 0x7f090180;
        public static final int content = 0x7f09018c;
        public static final int device = 0x7f0901dd;
        public static final int image = 0x7f09031e;
        public static final int image_title = 0x7f09032a;
        public static final int inside_right_warning = 0x7f090350;
        public static final int iv_address_icon = 0x7f090363;
        public static final int iv_location = 0x7f09037c;
        public static final int iv_search_icon = 0x7f09038a;
        public static final int largetext = 0x7f0903ab;
        public static final int left = 0x7f0903df;
        public static final int ll_tab1 = 0x7f09043e;
        public static final int ll_tab2 = 0x7f09043f;
        public static final int loading_item_count = 0x7f09044d;
        public static final int loading_item_progress = 0x7f09044e;
        public static final int main_message = 0x7f09046b;
        public static final int message = 0x7f09048b;
        public static final int multiline = 0x7f0904d2;
        public static final int multiline_all_hint = 0x7f0904d3;
        public static final int multiline_comment = 0x7f0904d4;
        public static final int multiline_hint = 0x7f0904d5;
        public static final int multiline_hint_border = 0x7f0904d6;
        public static final int mteditext_relative_container = 0x7f0904c6;
        public static final int mtedittext_inside_left_textview = 0x7f0904c7;
        public static final int mtedittext_inside_right_button = 0x7f0904c8;
        public static final int mtedittext_inside_right_textview = 0x7f0904c9;
        public static final int mtedittext_main_content = 0x7f0904ca;
        public static final int mtedittext_outside_right_textview = 0x7f0904cb;
        public static final int mtedittext_right_container = 0x7f0904cc;
        public static final int mtedittext_right_view = 0x7f0904cd;
        public static final int mtedittext_title = 0x7f0904ce;
        public static final int negative_button = 0x7f0904fc;
        public static final int outside_right_warning = 0x7f090521;
        public static final int oval = 0x7f090522;
        public static final int parent = 0x7f09052b;
        public static final int pay = 0x7f090572;
        public static final int positive_button = 0x7f0905a8;
        public static final int promotion_detail_text = 0x7f0905b5;
        public static final int promotion_festival = 0x7f0905b6;
        public static final int rectangle = 0x7f0905df;
        public static final int right = 0x7f09068e;
        public static final int sales_promotion_container = 0x7f0906bb;
        public static final int scrollview = 0x7f0906d3;
        public static final int sub_message = 0x7f090755;
        public static final int text = 0x7f09078c;
        public static final int title = 0x7f0907db;
        public static final int top = 0x7f0907ee;
        public static final int tv_address_text = 0x7f09080c;
        public static final int tv_location = 0x7f090854;
        public static final int tv_search_text = 0x7f09088f;
        public static final int tv_tab1_text = 0x7f0908a0;
        public static final int tv_tab2_text = 0x7f0908a1;
        public static final int unspecific = 0x7f090906;
        public static final int v_tab1_underline = 0x7f090929;
        public static final int v_tab2_underline = 0x7f09092a;
    }

    public static final class integer {
        public static final int commonui_user_growth_view_indicator_count = 0x7f0a0006;
        public static final int default_aspect_ratio_height = 0x7f0a00e6;
        public static final int default_aspect_ratio_width = 0x7f0a00e7;
    }

    public static final class layout {
        public static final int commonui_action_bar_address_title = 0x7f0c00a3;
        public static final int commonui_action_bar_double_tab = 0x7f0c00a4;
        public static final int commonui_action_bar_location = 0x7f0c00a5;
        public static final int commonui_action_bar_search_box = 0x7f0c00a6;
        public static final int commonui_count_loading_item = 0x7f0c00a7;
        public static final int commonui_dialog_list_textview = 0x7f0c00a8;
        public static final int commonui_dialog_list_view = 0x7f0c00a9;
        public static final int commonui_dialog_unified_layout = 0x7f0c00aa;
        public static final int commonui_editext = 0x7f0c00ab;
        public static final int commonui_empty_page = 0x7f0c00ac;
        public static final int commonui_sales_promotion_layout = 0x7f0c00ad;
    }

    public static final class string {
        public static final int commonui_dialog_layout_message = 0x7f1000c1;
        public static final int commonui_dialog_layout_negative_button = 0x7f1000c2;
        public static final int commonui_dialog_layout_positive_button = 0x7f1000c3;
        public static final int commonui_editext_anonymous = 0x7f1000c4;
        public static final int commonui_editext_anonymoused = 0x7f1000c5;
        public static final int commonui_editext_comment = 0x7f1000c6;
        public static final int commonui_editext_hint = 0x7f1000c7;
        public static final int commonui_editext_left_behind_hint = 0x7f1000c8;
        public static final int commonui_editext_outside_warning = 0x7f1000c9;
        public static final int commonui_editext_pay_hint = 0x7f1000ca;
        public static final int commonui_editext_pay_title = 0x7f1000cb;
        public static final int commonui_editext_right_below_hint = 0x7f1000cc;
        public static final int commonui_editext_title = 0x7f1000cd;
        public static final int commonui_editext_warning = 0x7f1000ce;
        public static final int commonui_empty_page_check_network_settings_please = 0x7f1000cf;
        public static final int commonui_empty_page_network_error = 0x7f1000d0;
        public static final int commonui_empty_page_retry = 0x7f1000d1;
        public static final int commonui_range_seek_bar_title = 0x7f1000d2;
    }

    public static final class style {
        public static final int MongoliaPopupWindowAnimation = 0x7f1100d5;
        public static final int MtDialogButtonStyle = 0x7f1100d6;
        public static final int MtDialogStyle = 0x7f1100d7;
    }

    public static final class styleable {
        public static final int[] AlphabetView = {
            0x01010095, 0x01010098, 0x7f040035, 0x7f0402ed, 0x7f0402ee
        };
        public static final int AlphabetView_alphabetPadding = 0x00000002;
        public static final int AlphabetView_android_textColor = 0x00000001;
        public static final int AlphabetView_android_textSize = 0x00000000;
        public static final int AlphabetView_pathColor = 0x00000003;
        public static final int AlphabetView_pathRadius = 0x00000004;
        public static final int[] EmptyPage = {
            0x7f040087, 0x7f040277, 0x7f0402ce, 0x7f04039d
        };
        public static final int EmptyPage_buttonText = 0x00000000;
        public static final int EmptyPage_mainMessage = 0x00000001;
        public static final int EmptyPage_pageImage = 0x00000002;
        public static final int EmptyPage_subMessage = 0x00000003;
        public static final int[] FixedAspectRatioImageView = {
            0x7f04003d, 0x7f04003e
        };
        public static final int FixedAspectRatioImageView_aspectRatioHeight = 0x00000000;
        public static final int FixedAspectRatioImageView_aspectRatioWidth = 0x00000001;
        public static final int[] MTWidget = {
            0x7f040293, 0x7f040295, 0x7f040296, 0x7f040299
        };
        public static final int MTWidget_mtAlphabetViewStyle = 0x00000000;
        public static final int MTWidget_mtMenuViewStyle = 0x00000001;
        public static final int MTWidget_mtRangeSeekBarStyle = 0x00000002;
        public static final int MTWidget_mtUserGrowthViewStyle = 0x00000003;
        public static final int[] MenuView = {
            0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e, 0x0101012f, 0x01010130, 0x01010131, 0x7f0400f0,
            0x7f0400fc, 0x7f040100, 0x7f04025e, 0x7f040287, 0x7f040306, 0x7f040309, 0x7f040366, 0x7f04039c,
            0x7f040405, 0x7f04040d
        };
        public static final int MenuView_android_headerBackground = 0x00000004;
        public static final int MenuView_android_horizontalDivider = 0x00000002;
        public static final int MenuView_android_itemBackground = 0x00000005;
        public static final int MenuView_android_itemIconDisabledAlpha = 0x00000006;
        public static final int MenuView_android_itemTextAppearance = 0x00000001;
        public static final int MenuView_android_verticalDivider = 0x00000003;
        public static final int MenuView_android_windowAnimationStyle = 0x00000000;
        public static final int MenuView_contentColor = 0x00000007;
        public static final int MenuView_contentPaddingMenuView = 0x00000008;
        public static final int MenuView_contentSize = 0x00000009;
        public static final int MenuView_lineSpacing = 0x0000000a;
        public static final int MenuView_menuTitlePadding = 0x0000000b;
        public static final int MenuView_preserveIconSpacing = 0x0000000c;
        public static final int MenuView_pricePadding = 0x0000000d;
        public static final int MenuView_sepPadding = 0x0000000e;
        public static final int MenuView_subMenuArrow = 0x0000000f;
        public static final int MenuView_titleColor = 0x00000010;
        public static final int MenuView_titleSize = 0x00000011;
        public static final int[] MtAlphabeticBar = {
            0x7f040294, 0x7f040297, 0x7f040298
        };
        public static final int MtAlphabeticBar_mtCenter_vertical = 0x00000000;
        public static final int MtAlphabeticBar_mtText_distance = 0x00000001;
        public static final int MtAlphabeticBar_mtText_size = 0x00000002;
        public static final int[] MtEditText = {
            0x7f040155
        };
        public static final int MtEditText_edittexttype = 0x00000000;
        public static final int[] MtRoundImageView = {
            0x7f04005d
        };
        public static final int MtRoundImageView_borderRadius = 0x00000000;
        public static final int[] NoDefaultPaddingTextView = {
            0x7f0402ad, 0x7f0402ae, 0x7f0402af
        };
        public static final int NoDefaultPaddingTextView_nopadding_text = 0x00000000;
        public static final int NoDefaultPaddingTextView_nopadding_text_color = 0x00000001;
        public static final int NoDefaultPaddingTextView_nopadding_text_size = 0x00000002;
        public static final int[] PriorityLinearLayout = {
            0x7f04030d
        };
        public static final int[] PriorityLinearLayout_Layout = {
            0x7f04030e
        };
        public static final int PriorityLinearLayout_Layout_priority_layout_gravity = 0x00000000;
        public static final int PriorityLinearLayout_priority = 0x00000000;
        public static final int[] PullToZoomView = {
            0x7f040101, 0x7f04019a, 0x7f0401da, 0x7f040496
        };
        public static final int PullToZoomView_contentView = 0x00000000;
        public static final int PullToZoomView_headerView = 0x00000001;
        public static final int PullToZoomView_isHeaderParallax = 0x00000002;
        public static final int PullToZoomView_zoomView = 0x00000003;
        public static final int[] RatingLinearGradientBar = {
            0x7f040156, 0x7f040157, 0x7f040158, 0x7f040159, 0x7f04015a, 0x7f04015e, 0x7f040281, 0x7f0402b4,
            0x7f04038d
        };
        public static final int RatingLinearGradientBar_elementBackgroundColor = 0x00000000;
        public static final int RatingLinearGradientBar_elementDrawable = 0x00000001;
        public static final int RatingLinearGradientBar_elementHeight = 0x00000002;
        public static final int RatingLinearGradientBar_elementPadding = 0x00000003;
        public static final int RatingLinearGradientBar_elementWidth = 0x00000004;
        public static final int RatingLinearGradientBar_endColor = 0x00000005;
        public static final int RatingLinearGradientBar_maxStarsCount = 0x00000006;
        public static final int RatingLinearGradientBar_numStarsCount = 0x00000007;
        public static final int RatingLinearGradientBar_startColor = 0x00000008;
        public static final int[] RecommendGridLayout = {
            0x7f0400e8, 0x7f040348
        };
        public static final int RecommendGridLayout_columnPadding = 0x00000000;
        public static final int RecommendGridLayout_rowPadding = 0x00000001;
        public static final int[] RoundFrameLayout = {
            0x7f040336, 0x7f040337, 0x7f040338, 0x7f040339
        };
        public static final int RoundFrameLayout_rfl_border = 0x00000000;
        public static final int RoundFrameLayout_rfl_borderColor = 0x00000001;
        public static final int RoundFrameLayout_rfl_borderWidth = 0x00000002;
        public static final int RoundFrameLayout_rfl_radius = 0x00000003;
        public static final int[] ShadowLayout = {
            0x7f040368, 0x7f040369, 0x7f04036a, 0x7f04036b, 0x7f04036c, 0x7f04036d, 0x7f04036e, 0x7f04036f
        };
        public static final int ShadowLayout_shadowColor = 0x00000000;
        public static final int ShadowLayout_shadowDx = 0x00000001;
        public static final int ShadowLayout_shadowDy = 0x00000002;
        public static final int ShadowLayout_shadowRadius = 0x00000003;
        public static final int ShadowLayout_shadowRx = 0x00000004;
        public static final int ShadowLayout_shadowRy = 0x00000005;
        public static final int ShadowLayout_shadowShape = 0x00000006;
        public static final int ShadowLayout_shadowSide = 0x00000007;
        public static final int[] SpannableGridLayout = {
            0x7f0400e5, 0x7f0400e9, 0x7f0400ea, 0x7f0400eb, 0x7f040343, 0x7f04034a, 0x7f04034b, 0x7f04034c,
            0x7f04034d, 0x7f040385
        };
        public static final int SpannableGridLayout_column = 0x00000000;
        public static final int SpannableGridLayout_column_divider = 0x00000001;
        public static final int SpannableGridLayout_column_divider_size = 0x00000002;
        public static final int SpannableGridLayout_column_span = 0x00000003;
        public static final int SpannableGridLayout_row = 0x00000004;
        public static final int SpannableGridLayout_row_count = 0x00000005;
        public static final int SpannableGridLayout_row_divider = 0x00000006;
        public static final int SpannableGridLayout_row_divider_size = 0x00000007;
        public static final int SpannableGridLayout_row_span = 0x00000008;
        public static final int SpannableGridLayout_spannablegrid_column_count = 0x00000009;
        public static final int[] TagsLayout = {
            0x7f0401aa, 0x7f040280, 0x7f040282, 0x7f040344, 0x7f040346, 0x7f040349, 0x7f0403c6, 0x7f0403c7,
            0x7f040448
        };
        public static final int TagsLayout_horizontalSpace = 0x00000000;
        public static final int TagsLayout_maxRowCount = 0x00000001;
        public static final int TagsLayout_maxWidthScale = 0x00000002;
        public static final int TagsLayout_rowAlign = 0x00000003;
        public static final int TagsLayout_rowGravity = 0x00000004;
        public static final int TagsLayout_rowSplitParts = 0x00000005;
        public static final int TagsLayout_tagMaxWidth = 0x00000006;
        public static final int TagsLayout_tagMultipleMax = 0x00000007;
        public static final int TagsLayout_verticalSpace = 0x00000008;
        public static final int[] UserGrowthView = {
            0x01010095, 0x01010098, 0x01010171, 0x7f04013c, 0x7f04013d, 0x7f04013e, 0x7f04013f, 0x7f040140,
            0x7f040141, 0x7f040142, 0x7f0401c2, 0x7f0401c3, 0x7f0401c6, 0x7f040312, 0x7f040313, 0x7f04035d
        };
        public static final int UserGrowthView_android_drawablePadding = 0x00000002;
        public static final int UserGrowthView_android_textColor = 0x00000001;
        public static final int UserGrowthView_android_textSize = 0x00000000;
        public static final int UserGrowthView_drawable0 = 0x00000003;
        public static final int UserGrowthView_drawable1 = 0x00000004;
        public static final int UserGrowthView_drawable2 = 0x00000005;
        public static final int UserGrowthView_drawable3 = 0x00000006;
        public static final int UserGrowthView_drawable4 = 0x00000007;
        public static final int UserGrowthView_drawable5 = 0x00000008;
        public static final int UserGrowthView_drawable6 = 0x00000009;
        public static final int UserGrowthView_indicatorCount = 0x0000000a;
        public static final int UserGrowthView_indicatorDrawable = 0x0000000b;
        public static final int UserGrowthView_indicatorPadding = 0x0000000c;
        public static final int UserGrowthView_progressDrawable = 0x0000000d;
        public static final int UserGrowthView_progressDrawablePadding = 0x0000000e;
        public static final int UserGrowthView_secondaryProgressDrawable = 0x0000000f;
        public static final int[] Widget = {
            0x7f04017d, 0x7f04032f
        };
        public static final int Widget_fixedAspectRatioImage = 0x00000000;
        public static final int Widget_recommendGridLayout = 0x00000001;
    }
}
