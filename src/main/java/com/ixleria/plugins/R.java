package com.ixleria.plugins;

public final class R {
    public static final class attr {
        public static final int layout_wyf_heightPercent = 2130772201;
        public static final int layout_wyf_marginBottomPercent = 2130772206;
        public static final int layout_wyf_marginEndPercent = 2130772208;
        public static final int layout_wyf_marginLeftPercent = 2130772203;
        public static final int layout_wyf_marginPercent = 2130772202;
        public static final int layout_wyf_marginRightPercent = 2130772205;
        public static final int layout_wyf_marginStartPercent = 2130772207;
        public static final int layout_wyf_marginTopPercent = 2130772204;
        public static final int layout_wyf_maxHeightPercent = 2130772211;
        public static final int layout_wyf_maxWidthPercent = 2130772210;
        public static final int layout_wyf_minHeightPercent = 2130772213;
        public static final int layout_wyf_minWidthPercent = 2130772212;
        public static final int layout_wyf_textSizePercent = 2130772209;
        public static final int layout_wyf_widthPercent = 2130772200;

        public attr() {
        }
    }

    public static final class color {
        public static final int black_overlay = 2131689519;
        public static final int vifrification = 2131689695;

        public color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296256;
        public static final int activity_vertical_margin = 2131296257;
        public static final int ads_image_height = 2131296258;
        public static final int ads_image_width = 2131296259;
        public static final int ads_item_image_height = 2131296260;
        public static final int ads_item_image_marginleft = 2131296261;
        public static final int ads_item_image_width = 2131296262;
        public static final int adspageview_gridview_horizontalSpacing = 2131296263;
        public static final int adspageview_gridview_left = 2131296264;
        public static final int adspageview_gridview_top = 2131296265;
        public static final int adspageview_gridview_verticalSpacing = 2131296266;
        public static final int adspageview_height = 2131296267;
        public static final int button_margin = 2131296268;
        public static final int exchangecode_bg_height = 2131296269;
        public static final int exchangecode_bg_kuang_height = 2131296270;
        public static final int exchangecode_bg_kuang_width = 2131296271;
        public static final int exchangecode_bg_width = 2131296272;
        public static final int exchangecode_exchangecode_btn_height = 2131296273;
        public static final int exchangecode_exchangecode_btn_marginBottom = 2131296274;
        public static final int exchangecode_exchangecode_btn_width = 2131296275;
        public static final int exchangecode_exit_btn_height = 2131296276;
        public static final int exchangecode_exit_btn_marginTop = 2131296277;
        public static final int exchangecode_exit_btn_width = 2131296278;
        public static final int exchangecode_kuang_height = 2131296279;
        public static final int exchangecode_kuang_textSize = 2131296280;
        public static final int exchangecode_kuang_width = 2131296281;
        public static final int exchangecode_msg_marginBottom = 2131296282;
        public static final int exchangecode_msg_textSize = 2131296283;
        public static final int exchangecode_msg_width = 2131296284;
        public static final int exchangecode_qinshuru_bar_marginBottom = 2131296285;
        public static final int exchangecode_qinshuru_height = 2131296286;
        public static final int exchangecode_qinshuru_width = 2131296287;
        public static final int exitfullads_adsbanner_height = 2131296288;
        public static final int exitfullads_border_width = 2131296289;
        public static final int exitfullads_buttons_height = 2131296290;
        public static final int exitfullads_buttons_text_size = 2131296291;
        public static final int icon_item_back_widthandheight = 2131296292;
        public static final int icon_item_image_marginleft = 2131296293;
        public static final int icon_item_image_marginright = 2131296294;
        public static final int icon_item_image_margintop = 2131296295;
        public static final int icon_item_image_widthandheight = 2131296296;
        public static final int icon_item_name_margin_top = 2131296297;
        public static final int icon_item_name_size = 2131296298;
        public static final int icon_item_new_marginleft = 2131296299;
        public static final int icon_item_new_margintop = 2131296300;
        public static final int icon_item_new_widthandheight = 2131296301;
        public static final int icon_item_text_height = 2131296302;
        public static final int moreapp_backbtn_marginleft = 2131296303;
        public static final int moreapp_backbtn_width_height = 2131296304;
        public static final int moreapp_mygridview_horizontalSpacing = 2131296305;
        public static final int moreapp_mygridview_marginbotom = 2131296306;
        public static final int moreapp_mygridview_marginleftandright = 2131296307;
        public static final int moreapp_mygridview_marginleftandright_port = 2131296308;
        public static final int moreapp_mygridview_margintop = 2131296309;
        public static final int moreapp_mygridview_paddingbottom = 2131296310;
        public static final int moreapp_mygridview_verticalSpacing = 2131296311;
        public static final int moreapp_scollow_paddingtop = 2131296312;
        public static final int moreapp_scollowtop_paddingrightandleft = 2131296313;
        public static final int moreapp_scollowtop_paddingtopandbottom = 2131296314;
        public static final int moreapp_title_height = 2131296315;
        public static final int moreapp_title_width = 2131296316;
        public static final int moreapp_titlebar_height = 2131296317;
        public static final int pciture_view_pager_margin = 2131297366;
        public static final int picture_action_bar_button_margin = 2131297367;
        public static final int picture_action_bar_height = 2131297368;
        public static final int picture_action_bar_page_index_text_size = 2131297369;
        public static final int picture_album_column_margin = 2131297370;
        public static final int picture_album_item_title_height = 2131297371;
        public static final int picture_album_text_margin = 2131297372;
        public static final int picture_album_title_text_size = 2131297373;
        public static final int picture_album_top_margin = 2131297374;
        public static final int picture_album_view_margin = 2131297375;
        public static final int picture_album_view_margin_bottom = 2131297376;
        public static final int picture_count_text_size = 2131297377;
        public static final int picture_loading_text_top_margin = 2131297378;
        public static final int picture_pull_to_refresh_footer_height = 2131297379;
        public static final int picture_pull_to_refresh_last_update_time_text_size = 2131297380;
        public static final int picture_pull_to_refresh_last_update_time_top_margin = 2131297381;
        public static final int picture_pull_to_refresh_loading_text_size = 2131297382;
        public static final int picture_reload_text_size = 2131297383;
        public static final int picture_user_guide_margin = 2131297384;
        public static final int productbar_barname_marginLeft = 2131296318;
        public static final int productbar_barname_textSize = 2131296319;
        public static final int springfullads_border_height = 2131296320;
        public static final int springfullads_border_width = 2131296321;

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int ads_ggw_default = 2130837757;
        public static final int ads_loading = 2130837758;
        public static final int button_style_focuse = 2130837862;
        public static final int button_style_nomal = 2130837863;
        public static final int default_ptr_rotate = 2130838064;
        public static final int donut_face = 2130838115;
        public static final int donut_hand = 2130838116;
        public static final int exchangecode_board = 2130838146;
        public static final int exchangecode_close = 2130838147;
        public static final int exchangecode_close2 = 2130838148;
        public static final int exchangecode_duihuan = 2130838149;
        public static final int exchangecode_duihuan2 = 2130838150;
        public static final int exchangecode_exchange_btn = 2130838151;
        public static final int exchangecode_exit_btn = 2130838152;
        public static final int exchangecode_kuang = 2130838155;
        public static final int exchangecode_zi = 2130838156;
        public static final int exit_banner_default = 2130838157;
        public static final int exit_line = 2130838158;
        public static final int exitfullads_btn_style = 2130838159;
        public static final int fullads_default = 2130838181;
        public static final int ic_launcher = 2130838261;
        public static final int icon_default = 2130838266;
        public static final int icon_page_selected = 2130838273;
        public static final int icon_page_unselected = 2130838274;
        public static final int image_btn_press = 2130838275;
        public static final int isnew = 2130838304;
        public static final int more_bg = 2130838420;
        public static final int more_home1 = 2130838421;
        public static final int more_home2 = 2130838422;
        public static final int more_iconbg = 2130838423;
        public static final int more_label = 2130838424;
        public static final int more_product_download_flag = 2130838425;
        public static final int more_product_download_start_flag = 2130838426;
        public static final int more_scrolle_bg = 2130838427;
        public static final int more_title = 2130838428;
        public static final int more_title_bar = 2130838429;
        public static final int more_title_bg = 2130838430;
        public static final int more_title_port = 2130838431;
        public static final int more_tuijian = 2130838432;
        public static final int moreapp_numbred = 2130838433;
        public static final int moreapp_redpoint = 2130838434;
        public static final int repeat_bg = 2130838570;
        public static final int spring_exit_btn = 2130838689;
        public static final int spring_exit_btn2 = 2130838690;
        public static final int spring_fullads_exit_btn = 2130838691;
        public static final int ui_full_ads_exit = 2130838821;
        public static final int winlayer_tohome = 2130838854;
        public static final int xsearch_msg_pull_arrow_down = 2130838856;

        public drawable() {
        }
    }

    public static final class id {
        public static final int ads_description = 2131755613;
        public static final int ads_image = 2131755612;
        public static final int adspage_viewGroup = 2131755609;
        public static final int adspage_viewPager = 2131755608;
        public static final int adspageview_gridview = 2131755614;
        public static final int bg_layout = 2131756239;
        public static final int exchange_code_cancle_btn = 2131755312;
        public static final int exchange_code_ok_btn = 2131755313;
        public static final int exchangecode_dialog_msg = 2131755315;
        public static final int exchangecode_editText = 2131755314;
        public static final int exchangecode_progressbar = 2131755316;
        public static final int exit_fullads_cancle_btn = 2131756126;
        public static final int exit_fullads_context = 2131756122;
        public static final int exit_fullads_givefive_btn = 2131756125;
        public static final int exit_fullads_gridview = 2131756127;
        public static final int exit_fullads_ok_btn = 2131756124;
        public static final int exit_fullads_upbanner = 2131756123;
        public static final int full_ads_exit = 2131756178;
        public static final int full_ads_image = 2131756176;
        public static final int full_ads_timer = 2131756177;
        public static final int head_arrowImageView = 2131756246;
        public static final int head_contentLayout = 2131756245;
        public static final int head_lastUpdatedTextView = 2131756249;
        public static final int head_progressBar = 2131756247;
        public static final int head_rootLayout = 2131756244;
        public static final int head_tipsTextView = 2131756248;
        public static final int imageView1 = 2131755319;
        public static final int imageView2 = 2131755317;
        public static final int img_duona = 2131756240;
        public static final int img_duona_sou = 2131756241;
        public static final int linearLayout1 = 2131755318;
        public static final int more_ads_table = 2131755469;
        public static final int more_product_table = 2131755470;
        public static final int moreapp_ads_items_table = 2131755611;
        public static final int moreapp_ads_scrollview = 2131755610;
        public static final int moreapp_allow3G = 2131755473;
        public static final int moreapp_back_btn = 2131755471;
        public static final int moreapp_globleLayout = 2131755467;
        public static final int moreapp_icon_canopen = 2131756189;
        public static final int moreapp_icon_image = 2131756187;
        public static final int moreapp_icon_name = 2131756190;
        public static final int moreapp_icon_new = 2131756188;
        public static final int moreapp_scrollview = 2131755468;
        public static final int moreapp_title = 2131755472;
        public static final int product_layout_bar_name = 2131756242;
        public static final int product_layout_gridview = 2131756243;

        public id() {
        }
    }

    public static final class layout {
        public static final int activity_exchangecode = 2130968627;
        public static final int activity_more = 2130968639;
        public static final int ads_layout = 2130968653;
        public static final int adsitem = 2130968654;
        public static final int adspageview_item = 2130968655;
        public static final int exitfullads_layout = 2130968748;
        public static final int fulladsitem = 2130968755;
        public static final int iconitem = 2130968758;
        public static final int productbar_layout = 2130968783;
        public static final int pull_to_refresh_header = 2130968784;
        public static final int springfulladsitem = 2130968792;

        public layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131361812;
        public static final int dummy_button = 2131361813;
        public static final int dummy_content = 2131361814;
        public static final int exchangecode_error = 2131361815;
        public static final int exchangecode_invalid = 2131361816;
        public static final int exchangecode_negativeBtn = 2131361817;
        public static final int exchangecode_notexits = 2131361818;
        public static final int exchangecode_positiveBtn = 2131361819;
        public static final int exchangecode_success = 2131361820;
        public static final int exchangecode_used = 2131361821;
        public static final int full_ads_exit = 2131361822;
        public static final int full_ads_timer = 2131361823;
        public static final int network_allow_3g = 2131361824;
        public static final int network_allow_3g_4g = 2131361825;
        public static final int network_isok = 2131361826;
        public static final int picture_image_loading = 2131361827;
        public static final int picture_load_image_failed = 2131361828;
        public static final int picture_next_album = 2131361829;
        public static final int picture_previous_album = 2131361830;
        public static final int picture_save_fail = 2131361831;
        public static final int picture_save_succeed = 2131361832;
        public static final int plase_exchangecode = 2131362064;
        public static final int pull_to_refresh_footer_hint_ready = 2131361833;
        public static final int pull_to_refresh_header_hint_loading = 2131361834;
        public static final int pull_to_refresh_header_hint_normal = 2131361835;
        public static final int pull_to_refresh_header_hint_normal2 = 2131361836;
        public static final int pull_to_refresh_header_hint_ready = 2131361837;
        public static final int pull_to_refresh_header_last_time = 2131361838;
        public static final int pull_to_refresh_network_error = 2131361839;
        public static final int pull_to_refresh_no_more_data = 2131361840;
        public static final int pushmsg_center_load_more_ongoing_text = 2131361841;
        public static final int pushmsg_center_no_more_msg = 2131361842;
        public static final int pushmsg_center_pull_down_text = 2131361843;
        public static final int pushmsg_center_pull_down_update_time = 2131361844;
        public static final int pushmsg_center_pull_release_text = 2131361845;
        public static final int pushmsg_center_pull_up_text = 2131361846;
        public static final int str_duihuamma = 2131361847;
        public static final int xsearch_loading = 2131361848;

        public string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492875;
        public static final int AppTheme = 2131492905;
        public static final int dialog = 2131493006;
        public static final int dialogWindowAnim = 2131493215;
        public static final int dialogexit = 2131493216;

        public style() {
        }
    }

    public static final class styleable {
        public static final int[] PercentLayout_wyf_Layout = new int[]{2130772200, 2130772201, 2130772202, 2130772203, 2130772204, 2130772205, 2130772206, 2130772207, 2130772208, 2130772209, 2130772210, 2130772211, 2130772212, 2130772213};
        public static final int PercentLayout_wyf_Layout_layout_wyf_heightPercent = 1;
        public static final int PercentLayout_wyf_Layout_layout_wyf_marginBottomPercent = 6;
        public static final int PercentLayout_wyf_Layout_layout_wyf_marginEndPercent = 8;
        public static final int PercentLayout_wyf_Layout_layout_wyf_marginLeftPercent = 3;
        public static final int PercentLayout_wyf_Layout_layout_wyf_marginPercent = 2;
        public static final int PercentLayout_wyf_Layout_layout_wyf_marginRightPercent = 5;
        public static final int PercentLayout_wyf_Layout_layout_wyf_marginStartPercent = 7;
        public static final int PercentLayout_wyf_Layout_layout_wyf_marginTopPercent = 4;
        public static final int PercentLayout_wyf_Layout_layout_wyf_maxHeightPercent = 11;
        public static final int PercentLayout_wyf_Layout_layout_wyf_maxWidthPercent = 10;
        public static final int PercentLayout_wyf_Layout_layout_wyf_minHeightPercent = 13;
        public static final int PercentLayout_wyf_Layout_layout_wyf_minWidthPercent = 12;
        public static final int PercentLayout_wyf_Layout_layout_wyf_textSizePercent = 9;
        public static final int PercentLayout_wyf_Layout_layout_wyf_widthPercent = 0;

        public styleable() {
        }
    }

    public static final class anim {
        public static final int dialog_enter_anim = 2131034131;
        public static final int dialog_exit_anim = 2131034132;
        public static final int fade = 2131034133;
        public static final int pull_arrow_down = 2131034136;
        public static final int pull_arrow_up = 2131034137;
        public static final int update_loading_progressbar_anim = 2131034155;

        public anim() {
        }
    }
}
