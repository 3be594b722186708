package com.obrevo.game;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int obrevo_game_menu_more_in = 0x60010000;
        public static final int obrevo_game_menu_more_out = 0x60010001;
        public static final int obrevo_game_menu_more_y_in = 0x60010002;
        public static final int obrevo_game_menu_more_y_out = 0x60010003;
        public static final int obrevo_game_popwindow_gone = 0x60010004;
        public static final int obrevo_game_popwindow_show = 0x60010005;

        private anim() {
        }
    }

    public static final class array {
        public static final int obrevo_game_definition_array = 0x60020000;
        public static final int obrevo_game_list_dialog = 0x60020001;

        private array() {
        }
    }

    public static final class attr {
        public static final int hive_animDuration = 0x60030000;
        public static final int hive_color = 0x60030001;
        public static final int hive_cornerRadius = 0x60030002;
        public static final int hive_maxAlpha = 0x60030003;
        public static final int hive_rainbow = 0x60030004;
        public static final int hive_shrink = 0x60030005;
        public static final int innerBackgroundColor = 0x60030006;
        public static final int progressNormalColor = 0x60030007;
        public static final int progressNormalSize = 0x60030008;
        public static final int progressNormalWidth = 0x60030009;
        public static final int progressReachColor = 0x6003000a;
        public static final int progressReachSize = 0x6003000b;
        public static final int progressReachWidth = 0x6003000c;
        public static final int progressTextColor = 0x6003000d;
        public static final int progressTextOffset = 0x6003000e;
        public static final int progressTextPosition = 0x6003000f;
        public static final int progressTextPrefix = 0x60030010;
        public static final int progressTextSize = 0x60030011;
        public static final int progressTextSkewX = 0x60030012;
        public static final int progressTextSuffix = 0x60030013;
        public static final int progressTextVisible = 0x60030014;
        public static final int stroke_color = 0x60030015;
        public static final int stroke_width = 0x60030016;

        private attr() {
        }
    }

    public static final class color {
        public static final int black = 0x60040000;
        public static final int colorAccent = 0x60040001;
        public static final int colorPrimary = 0x60040002;
        public static final int colorPrimaryDark = 0x60040003;
        public static final int obrevo_game_Black = 0x60040004;
        public static final int obrevo_game_White = 0x60040005;
        public static final int obrevo_game_colorAccent = 0x60040006;
        public static final int obrevo_game_colorPrimary = 0x60040007;
        public static final int obrevo_game_colorPrimaryDark = 0x60040008;
        public static final int obrevo_game_dialog_background = 0x60040009;
        public static final int obrevo_game_dialog_selector = 0x6004000a;
        public static final int obrevo_game_list_green_selector = 0x6004000b;
        public static final int obrevo_game_mengsong_color = 0x6004000c;
        public static final int obrevo_game_mouse_btn_text_selector = 0x6004000d;
        public static final int obrevo_game_sendbtn = 0x6004000e;
        public static final int obrevo_game_sendbtn_no = 0x6004000f;
        public static final int obrevo_game_text_btn_down_color = 0x60040010;
        public static final int obrevo_game_text_btn_up_color = 0x60040011;
        public static final int obrevo_game_textcolor2 = 0x60040012;
        public static final int obrevo_game_transparent = 0x60040013;
        public static final int white = 0x60040014;

        private color() {
        }
    }

    public static final class dimen {
        public static final int obrevo_game_button_abxy_margin = 0x60050000;
        public static final int obrevo_game_button_right_yaogan_marginright = 0x60050001;
        public static final int obrevo_game_button_shizi_width = 0x60050002;
        public static final int obrevo_game_button_wsad_width = 0x60050003;
        public static final int obrevo_game_button_y_margintop = 0x60050004;
        public static final int obrevo_game_custompad_item_menu_width = 0x60050005;
        public static final int obrevo_game_custompad_item_textsize = 0x60050006;
        public static final int obrevo_game_custompad_menu_title_size = 0x60050007;
        public static final int obrevo_game_dialog_close_btn_widdth = 0x60050008;
        public static final int obrevo_game_dialog_info_layout_height = 0x60050009;
        public static final int obrevo_game_dialog_info_layout_margintop = 0x6005000a;
        public static final int obrevo_game_dialog_info_layout_width = 0x6005000b;
        public static final int obrevo_game_dialog_list_text_size = 0x6005000c;
        public static final int obrevo_game_dialog_view_btn_height = 0x6005000d;
        public static final int obrevo_game_dialog_view_height = 0x6005000e;
        public static final int obrevo_game_dialog_view_info_text_size = 0x6005000f;
        public static final int obrevo_game_dialog_view_title_text_size = 0x60050010;
        public static final int obrevo_game_dialog_view_width = 0x60050011;
        public static final int obrevo_game_download_view_title_marginTop = 0x60050012;
        public static final int obrevo_game_download_view_title_size = 0x60050013;
        public static final int obrevo_game_game_config_right_width = 0x60050014;
        public static final int obrevo_game_game_config_width = 0x60050015;
        public static final int obrevo_game_gamejoystick_button_lbrb_margintop = 0x60050016;
        public static final int obrevo_game_gamejoystick_button_lt_margintop = 0x60050017;
        public static final int obrevo_game_gamejoystick_button_rightyaogan_marginleft = 0x60050018;
        public static final int obrevo_game_gamejoystick_button_rt_margintop = 0x60050019;
        public static final int obrevo_game_gameleft_dialog_gamename_text_size = 0x6005001a;
        public static final int obrevo_game_input_tanmu_layout_height = 0x6005001b;
        public static final int obrevo_game_joystick_button_abxy = 0x6005001c;
        public static final int obrevo_game_joystick_button_left_yaogan = 0x6005001d;
        public static final int obrevo_game_joystick_button_menu_height = 0x6005001e;
        public static final int obrevo_game_joystick_button_mouse = 0x6005001f;
        public static final int obrevo_game_joystick_button_right_yaogan = 0x60050020;
        public static final int obrevo_game_joystick_button_rtlt_height = 0x60050021;
        public static final int obrevo_game_joystick_button_rtlt_width = 0x60050022;
        public static final int obrevo_game_joystick_button_shizi = 0x60050023;
        public static final int obrevo_game_joystick_button_start_width = 0x60050024;
        public static final int obrevo_game_left_yaogan_margintop = 0x60050025;
        public static final int obrevo_game_live_stop_width = 0x60050026;
        public static final int obrevo_game_login_btn_text_size = 0x60050027;
        public static final int obrevo_game_login_textsize = 0x60050028;
        public static final int obrevo_game_login_title_textsize = 0x60050029;
        public static final int obrevo_game_login_view_btn_height = 0x6005002a;
        public static final int obrevo_game_login_view_btn_widht = 0x6005002b;
        public static final int obrevo_game_login_view_height = 0x6005002c;
        public static final int obrevo_game_login_view_width = 0x6005002d;
        public static final int obrevo_game_mouse_text_size = 0x6005002e;
        public static final int obrevo_game_nav_text_size = 0x6005002f;
        public static final int obrevo_game_popwindow_btn_height = 0x60050030;
        public static final int obrevo_game_shizijian_margintop = 0x60050031;
        public static final int obrevo_game_tanmu_btn_width = 0x60050032;
        public static final int obrevo_game_tanmu_input_layout_height = 0x60050033;
        public static final int obrevo_game_tanmu_send_btn_width = 0x60050034;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int down_white = 0x60060001;
        public static final int up_white = 0x60060004;
        public static final int obrevo_game_biankuang = 0x60060005;
        public static final int obrevo_game_btn_a_selector = 0x60060006;
        public static final int obrevo_game_btn_b_selector = 0x60060007;
        public static final int obrevo_game_btn_biankuan_selector = 0x60060008;
        public static final int obrevo_game_btn_closed = 0x60060009;
        public static final int obrevo_game_btn_custom_cancel_selector = 0x6006000a;
        public static final int obrevo_game_btn_custom_default_selector = 0x6006000b;
        public static final int obrevo_game_btn_custom_feedback_selector = 0x6006000c;
        public static final int obrevo_game_btn_custom_gamepad_selector = 0x6006000d;
        public static final int obrevo_game_btn_custom_gamepadinfo_selector = 0x6006000e;
        public static final int obrevo_game_btn_custom_input_selector = 0x6006000f;
        public static final int obrevo_game_btn_custom_save_selector = 0x60060010;
        public static final int obrevo_game_btn_custom_show_gamepad_selector = 0x60060011;
        public static final int obrevo_game_btn_definition_selector = 0x60060012;
        public static final int obrevo_game_btn_edittext_selector = 0x60060013;
        public static final int obrevo_game_btn_game_exit_selector = 0x60060014;
        public static final int obrevo_game_btn_hideorshow_joystick_button_selector = 0x60060015;
        public static final int obrevo_game_btn_lb_selector = 0x60060016;
        public static final int obrevo_game_btn_ls_selector = 0x60060017;
        public static final int obrevo_game_btn_lt_selector = 0x60060018;
        public static final int obrevo_game_btn_menu_selector = 0x60060019;
        public static final int obrevo_game_btn_mouse_left_selector = 0x6006001a;
        public static final int obrevo_game_btn_mouse_middle_selector = 0x6006001b;
        public static final int obrevo_game_btn_mouse_middle_slidedown_selector = 0x6006001c;
        public static final int obrevo_game_btn_mouse_middle_slideup_selector = 0x6006001d;
        public static final int obrevo_game_btn_mouse_right_selector = 0x6006001e;
        public static final int obrevo_game_btn_rb_selector = 0x6006001f;
        public static final int obrevo_game_btn_rs_selector = 0x60060020;
        public static final int obrevo_game_btn_rt_selector = 0x60060021;
        public static final int obrevo_game_btn_select_selector = 0x60060022;
        public static final int obrevo_game_btn_shizi_down_selector = 0x60060023;
        public static final int obrevo_game_btn_shizi_left_selector = 0x60060024;
        public static final int obrevo_game_btn_shizi_right_selector = 0x60060025;
        public static final int obrevo_game_btn_shizi_up_selector = 0x60060026;
        public static final int obrevo_game_btn_start_selector = 0x60060027;
        public static final int obrevo_game_btn_text_backgroud_selector = 0x60060028;
        public static final int obrevo_game_btn_x_selector = 0x60060029;
        public static final int obrevo_game_btn_y_selector = 0x6006002a;
        public static final int obrevo_game_button_empty = 0x6006002b;
        public static final int obrevo_game_dialog_background = 0x6006002c;
        public static final int obrevo_game_dialog_btn_backgroud_selector = 0x6006002d;
        public static final int obrevo_game_dialog_btn_text_selector = 0x6006002e;
        public static final int obrevo_game_gloud_toast_bk = 0x6006002f;
        public static final int obrevo_game_icon_logout = 0x60060030;
        public static final int obrevo_game_joy_stick_bar = 0x60060031;
        public static final int obrevo_game_joystick_bk = 0x60060032;
        public static final int obrevo_game_joystick_select_bk = 0x60060033;
        public static final int obrevo_game_menu_custom_feedback = 0x60060034;
        public static final int obrevo_game_menu_custom_feedback_select = 0x60060035;
        public static final int obrevo_game_menu_custom_gamepad = 0x60060036;
        public static final int obrevo_game_menu_custom_gamepad_select = 0x60060037;
        public static final int obrevo_game_menu_custom_gamepadinfo = 0x60060038;
        public static final int obrevo_game_menu_custom_gamepadinfo_select = 0x60060039;
        public static final int obrevo_game_menu_custom_input = 0x6006003a;
        public static final int obrevo_game_menu_custom_input_select = 0x6006003b;
        public static final int obrevo_game_menu_showgamepad_select = 0x6006003c;
        public static final int obrevo_game_mouse_button_left = 0x6006003d;
        public static final int obrevo_game_mouse_button_left_on = 0x6006003e;
        public static final int obrevo_game_mouse_button_middle = 0x6006003f;
        public static final int obrevo_game_mouse_button_middle_on = 0x60060040;
        public static final int obrevo_game_mouse_button_right = 0x60060041;
        public static final int obrevo_game_mouse_button_right_on = 0x60060042;
        public static final int obrevo_game_mouse_button_slidedown = 0x60060043;
        public static final int obrevo_game_mouse_button_slidedown_on = 0x60060044;
        public static final int obrevo_game_mouse_button_upslide = 0x60060045;
        public static final int obrevo_game_mouse_button_upslide_on = 0x60060046;
        public static final int obrevo_game_new_dialog_btn_backgroud_selector = 0x60060047;
        public static final int obrevo_game_pad__custompad_save_selectl = 0x60060048;
        public static final int obrevo_game_pad_button_a = 0x60060049;
        public static final int obrevo_game_pad_button_a_on = 0x6006004a;
        public static final int obrevo_game_pad_button_b = 0x6006004b;
        public static final int obrevo_game_pad_button_b_on = 0x6006004c;
        public static final int obrevo_game_pad_button_delete = 0x6006004d;
        public static final int obrevo_game_pad_button_delete_normal = 0x6006004e;
        public static final int obrevo_game_pad_button_directiion_down_new = 0x6006004f;
        public static final int obrevo_game_pad_button_directiion_left_new = 0x60060050;
        public static final int obrevo_game_pad_button_directiion_right_new = 0x60060051;
        public static final int obrevo_game_pad_button_directiion_up_new = 0x60060052;
        public static final int obrevo_game_pad_button_edit_no = 0x60060053;
        public static final int obrevo_game_pad_button_edit_select = 0x60060054;
        public static final int obrevo_game_pad_button_l_jyaogan = 0x60060055;
        public static final int obrevo_game_pad_button_lb = 0x60060056;
        public static final int obrevo_game_pad_button_lb_on = 0x60060057;
        public static final int obrevo_game_pad_button_ls = 0x60060058;
        public static final int obrevo_game_pad_button_ls_on = 0x60060059;
        public static final int obrevo_game_pad_button_lt = 0x6006005a;
        public static final int obrevo_game_pad_button_lt_on = 0x6006005b;
        public static final int obrevo_game_pad_button_menu = 0x6006005c;
        public static final int obrevo_game_pad_button_menu_on = 0x6006005d;
        public static final int obrevo_game_pad_button_r_yaogan = 0x6006005e;
        public static final int obrevo_game_pad_button_rb = 0x6006005f;
        public static final int obrevo_game_pad_button_rb_on = 0x60060060;
        public static final int obrevo_game_pad_button_rs = 0x60060061;
        public static final int obrevo_game_pad_button_rs_on = 0x60060062;
        public static final int obrevo_game_pad_button_rt = 0x60060063;
        public static final int obrevo_game_pad_button_rt_on = 0x60060064;
        public static final int obrevo_game_pad_button_select = 0x60060065;
        public static final int obrevo_game_pad_button_select_on = 0x60060066;
        public static final int obrevo_game_pad_button_shizi_bg = 0x60060067;
        public static final int obrevo_game_pad_button_shizi_bg_on = 0x60060068;
        public static final int obrevo_game_pad_button_shizi_down = 0x60060069;
        public static final int obrevo_game_pad_button_shizi_down_on = 0x6006006a;
        public static final int obrevo_game_pad_button_shizi_left = 0x6006006b;
        public static final int obrevo_game_pad_button_shizi_left_on = 0x6006006c;
        public static final int obrevo_game_pad_button_shizi_right = 0x6006006d;
        public static final int obrevo_game_pad_button_shizi_right_on = 0x6006006e;
        public static final int obrevo_game_pad_button_shizi_up = 0x6006006f;
        public static final int obrevo_game_pad_button_shizi_up_on = 0x60060070;
        public static final int obrevo_game_pad_button_shizixiao_bg = 0x60060071;
        public static final int obrevo_game_pad_button_shizixiao_bg_on = 0x60060072;
        public static final int obrevo_game_pad_button_start = 0x60060073;
        public static final int obrevo_game_pad_button_start_on = 0x60060074;
        public static final int obrevo_game_pad_button_x = 0x60060075;
        public static final int obrevo_game_pad_button_x_on = 0x60060076;
        public static final int obrevo_game_pad_button_y = 0x60060077;
        public static final int obrevo_game_pad_button_y_on = 0x60060078;
        public static final int obrevo_game_pad_button_yidong_bg = 0x60060079;
        public static final int obrevo_game_pad_button_yidong_bg_on = 0x6006007a;
        public static final int obrevo_game_pad_custompad_cancel_normal = 0x6006007b;
        public static final int obrevo_game_pad_custompad_cancel_select = 0x6006007c;
        public static final int obrevo_game_pad_custompad_default_normal = 0x6006007d;
        public static final int obrevo_game_pad_custompad_default_select = 0x6006007e;
        public static final int obrevo_game_pad_custompad_save_normal = 0x6006007f;
        public static final int obrevo_game_pad_game_hide_button = 0x60060080;
        public static final int obrevo_game_pad_game_hide_button_on = 0x60060081;
        public static final int obrevo_game_pad_game_menu_definition = 0x60060082;
        public static final int obrevo_game_pad_game_menu_definition_select = 0x60060083;
        public static final int obrevo_game_pad_game_menu_exit = 0x60060084;
        public static final int obrevo_game_pad_game_menu_exit_select = 0x60060085;
        public static final int obrevo_game_pad_game_menu_keyboard = 0x60060086;
        public static final int obrevo_game_pad_game_menu_keyboard_select = 0x60060087;
        public static final int obrevo_game_pad_game_menu_showgamepad = 0x60060088;
        public static final int obrevo_game_progress_small = 0x60060089;
        public static final int obrevo_game_zhonggao = 0x6006008a;

        private drawable() {
        }
    }

    public static final class id {
        public static final int BOTTOM = 0x60070000;
        public static final int CENTER = 0x60070001;
        public static final int TOP = 0x60070002;
        public static final int btn_function_test = 0x60070003;
        public static final int btn_savevideostream = 0x60070004;
        public static final int dot_operate = 0x60070005;
        public static final int dot_set = 0x60070006;
        public static final int fangxiang_view = 0x60070007;
        public static final int fun_265_264 = 0x60070008;
        public static final int iv_fold = 0x60070009;
        public static final int ll_function_conatiner = 0x6007000a;
        public static final int ll_opentouch_log = 0x6007000b;
        public static final int ll_superresolution = 0x6007000c;
        public static final int ll_use_newinputmethod = 0x6007000d;
        public static final int mock_crash = 0x6007000e;
        public static final int pointPos = 0x6007000f;
        public static final int save_btn = 0x60070010;
        public static final int scaleMin = 0x60070011;
        public static final int scalePlus = 0x60070012;
        public static final int sendStrToX86Clipboard = 0x60070013;
        public static final int spinner_change_operator = 0x60070014;
        public static final int spinner_extra_cache_num = 0x60070015;
        public static final int spinner_indexqueue = 0x60070016;
        public static final int switch_keep = 0x60070017;
        public static final int switch_opentouch_log = 0x60070018;
        public static final int switch_super_resolution = 0x60070019;
        public static final int switch_use_newinputmethod = 0x6007001a;
        public static final int test_getbitmap = 0x6007001b;
        public static final int test_other = 0x6007001c;
        public static final int tv_battery_info = 0x6007001d;
        public static final int tv_superresolution_times = 0x6007001e;
        public static final int tv_version_info = 0x6007001f;
        public static final int obrevo_zennorio_progressBar = 0x60070020;
        public static final int obrevo_zennorio_toast_tv = 0x60070021;
        public static final int obrevo_game_activity_main = 0x60070022;
        public static final int obrevo_game_btn_mouse_Ctrl = 0x60070023;
        public static final int obrevo_game_btn_mouse_E = 0x60070024;
        public static final int obrevo_game_btn_mouse_Enter = 0x60070025;
        public static final int obrevo_game_btn_mouse_Esc = 0x60070026;
        public static final int obrevo_game_btn_mouse_F = 0x60070027;
        public static final int obrevo_game_btn_mouse_R = 0x60070028;
        public static final int obrevo_game_btn_mouse_Space = 0x60070029;
        public static final int obrevo_game_btn_mouse_T = 0x6007002a;
        public static final int obrevo_game_btn_mouse_X = 0x6007002b;
        public static final int obrevo_game_btn_mouse_Y = 0x6007002c;
        public static final int obrevo_game_btn_mouse_middle_upslide = 0x6007002d;
        public static final int obrevo_game_button_A = 0x6007002e;
        public static final int obrevo_game_button_B = 0x6007002f;
        public static final int obrevo_game_button_LB = 0x60070030;
        public static final int obrevo_game_button_LS = 0x60070031;
        public static final int obrevo_game_button_LT = 0x60070032;
        public static final int obrevo_game_button_RB = 0x60070033;
        public static final int obrevo_game_button_RS = 0x60070034;
        public static final int obrevo_game_button_RT = 0x60070035;
        public static final int obrevo_game_button_SELECT = 0x60070036;
        public static final int obrevo_game_button_START = 0x60070037;
        public static final int obrevo_game_button_X = 0x60070038;
        public static final int obrevo_game_button_Y = 0x60070039;
        public static final int obrevo_game_button_left_yaogan = 0x6007003a;
        public static final int obrevo_game_button_menu = 0x6007003b;
        public static final int obrevo_game_button_mouse_downslide = 0x6007003c;
        public static final int obrevo_game_button_mouse_left = 0x6007003d;
        public static final int obrevo_game_button_mouse_middle = 0x6007003e;
        public static final int obrevo_game_button_mouse_right = 0x6007003f;
        public static final int obrevo_game_button_right_yaogan = 0x60070040;
        public static final int obrevo_game_button_shizi = 0x60070041;
        public static final int obrevo_game_button_wsad = 0x60070042;
        public static final int obrevo_game_cancel_btn = 0x60070043;
        public static final int obrevo_game_center_layout = 0x60070044;
        public static final int obrevo_game_center_line = 0x60070045;
        public static final int obrevo_game_close_btn = 0x60070046;
        public static final int obrevo_game_custom_gamepad_btn = 0x60070047;
        public static final int obrevo_game_custompad_cancel_btn = 0x60070048;
        public static final int obrevo_game_custompad_cancel_btn_layout = 0x60070049;
        public static final int obrevo_game_custompad_config_layout = 0x6007004a;
        public static final int obrevo_game_custompad_default_btn = 0x6007004b;
        public static final int obrevo_game_custompad_save_btn = 0x6007004c;
        public static final int obrevo_game_custompad_title = 0x6007004d;
        public static final int obrevo_game_download_view_title_id = 0x6007004e;
        public static final int obrevo_game_download_view_update_info = 0x6007004f;
        public static final int obrevo_game_downlod_view_current = 0x60070050;
        public static final int obrevo_game_downlod_view_line = 0x60070051;
        public static final int obrevo_game_downlod_view_new = 0x60070052;
        public static final int obrevo_game_downlod_view_uplod_title = 0x60070053;
        public static final int obrevo_game_gameJoystick = 0x60070054;
        public static final int obrevo_game_game_framelayout = 0x60070055;
        public static final int obrevo_game_game_layout = 0x60070056;
        public static final int obrevo_game_game_menu_definition_btn = 0x60070057;
        public static final int obrevo_game_game_menu_definition_text = 0x60070058;
        public static final int obrevo_game_game_menu_exit_btn = 0x60070059;
        public static final int obrevo_game_game_menu_exit_layout = 0x6007005a;
        public static final int obrevo_game_game_tryplay_time = 0x6007005b;
        public static final int obrevo_game_isShowButton = 0x6007005c;
        public static final int obrevo_game_ll_pop = 0x6007005d;
        public static final int obrevo_game_loading = 0x6007005e;
        public static final int obrevo_game_logoImage = 0x6007005f;
        public static final int obrevo_game_menu_custom_gamepad_layout = 0x60070060;
        public static final int obrevo_game_menu_custom_inpu_btn = 0x60070061;
        public static final int obrevo_game_menu_custom_inpu_layout = 0x60070062;
        public static final int obrevo_game_menu_show_custom_gamepad_layout = 0x60070063;
        public static final int obrevo_game_ok_btn = 0x60070064;
        public static final int obrevo_game_progressBar1 = 0x60070065;
        public static final int obrevo_game_root_layout = 0x60070066;
        public static final int obrevo_game_show_custom_gamepad_btn = 0x60070067;
        public static final int obrevo_game_surface = 0x60070068;
        public static final int obrevo_game_user_id = 0x60070069;
        public static final int obrevo_game_view_right = 0x6007006a;

        private id() {
        }
    }

    public static final class layout {
        public static final int layout_dev_info = 0x60080001;
        public static final int layout_gsiptypes_spinner_item = 0x60080002;
        public static final int obrevo_game_dialog_download = 0x60080003;
        public static final int obrevo_game_dialog_one_button = 0x60080004;
        public static final int obrevo_game_dialog_one_button_test = 0x60080005;
        public static final int obrevo_game_dialog_two_button = 0x60080006;
        public static final int obrevo_game_layout_game_activity = 0x60080007;
        public static final int obrevo_game_mouse_view_demo = 0x60080008;
        public static final int obrevo_game_toast = 0x60080009;
        public static final int obrevo_game_view_custom_gamejoystick_gamepad = 0x6008000a;
        public static final int obrevo_game_view_custompad_btn = 0x6008000b;
        public static final int obrevo_game_view_edit_gamejoystick_gamepad = 0x6008000c;
        public static final int obrevo_game_view_game_menu = 0x6008000d;
        public static final int obrevo_game_view_gamejoystick_gamepad = 0x6008000e;

        private layout() {
        }
    }

    public static final class menu {
        public static final int menu_game_api_test = 0x60090000;

        private menu() {
        }
    }

    public static final class string {
        public static final int app_name = 0x600b0000;
        public static final int obrevo_game_allot_host_error = 0x600b0001;
        public static final int obrevo_game_allot_host_error1 = 0x600b0002;
        public static final int obrevo_game_allot_host_error10 = 0x600b0003;
        public static final int obrevo_game_allot_host_error11 = 0x600b0004;
        public static final int obrevo_game_allot_host_error2 = 0x600b0005;
        public static final int obrevo_game_allot_host_error3 = 0x600b0006;
        public static final int obrevo_game_allot_host_error4 = 0x600b0007;
        public static final int obrevo_game_allot_host_error5 = 0x600b0008;
        public static final int obrevo_game_allot_host_error6 = 0x600b0009;
        public static final int obrevo_game_allot_host_error7 = 0x600b000a;
        public static final int obrevo_game_allot_host_error8 = 0x600b000b;
        public static final int obrevo_game_allot_host_error9 = 0x600b000c;
        public static final int obrevo_game_allot_host_error_because = 0x600b000d;
        public static final int obrevo_game_allot_host_error_default = 0x600b000e;
        public static final int obrevo_game_any_key_enter = 0x600b000f;
        public static final int obrevo_game_auth_success = 0x600b0010;
        public static final int obrevo_game_auto_exit = 0x600b0011;
        public static final int obrevo_game_btn_cancel = 0x600b0012;
        public static final int obrevo_game_btn_kaitong_level = 0x600b0013;
        public static final int obrevo_game_btn_leave_game = 0x600b0014;
        public static final int obrevo_game_btn_ok = 0x600b0015;
        public static final int obrevo_game_btn_open = 0x600b0016;
        public static final int obrevo_game_btn_surplus_game = 0x600b0017;
        public static final int obrevo_game_buffer_error = 0x600b0018;
        public static final int obrevo_game_cellent_text = 0x600b0019;
        public static final int obrevo_game_change = 0x600b001a;
        public static final int obrevo_game_connect_db_error = 0x600b001b;
        public static final int obrevo_game_connect_gsm_error = 0x600b001c;
        public static final int obrevo_game_connect_host = 0x600b001d;
        public static final int obrevo_game_connect_host_fail = 0x600b001e;
        public static final int obrevo_game_connect_success = 0x600b001f;
        public static final int obrevo_game_current_version = 0x600b0020;
        public static final int obrevo_game_cusompad_menu_text = 0x600b0021;
        public static final int obrevo_game_custompad_cancel = 0x600b0022;
        public static final int obrevo_game_custompad_default = 0x600b0023;
        public static final int obrevo_game_custompad_save = 0x600b0024;
        public static final int obrevo_game_dialog_title = 0x600b0025;
        public static final int obrevo_game_disconnect_error = 0x600b0026;
        public static final int obrevo_game_disconnect_host = 0x600b0027;
        public static final int obrevo_game_disconnect_host_throw = 0x600b0028;
        public static final int obrevo_game_disconnect_net = 0x600b0029;
        public static final int obrevo_game_disconnect_net1 = 0x600b002a;
        public static final int obrevo_game_disconnect_title = 0x600b002b;
        public static final int obrevo_game_display_ratio = 0x600b002c;
        public static final int obrevo_game_downlod_view_tiltle = 0x600b002d;
        public static final int obrevo_game_encode_error = 0x600b002e;
        public static final int obrevo_game_enter_any_key_to_back = 0x600b002f;
        public static final int obrevo_game_enter_any_key_to_main = 0x600b0030;
        public static final int obrevo_game_enter_any_key_to_retry = 0x600b0031;
        public static final int obrevo_game_forbidden = 0x600b0032;
        public static final int obrevo_game_game_config = 0x600b0033;
        public static final int obrevo_game_game_exist_mokuai = 0x600b0034;
        public static final int obrevo_game_game_not_exist = 0x600b0035;
        public static final int obrevo_game_game_not_found = 0x600b0036;
        public static final int obrevo_game_game_not_open = 0x600b0037;
        public static final int obrevo_game_game_proc_exit = 0x600b0038;
        public static final int obrevo_game_game_starting_tishi = 0x600b0039;
        public static final int obrevo_game_game_time_lack = 0x600b003a;
        public static final int obrevo_game_get_data_error = 0x600b003b;
        public static final int obrevo_game_get_game = 0x600b003c;
        public static final int obrevo_game_host_decline_login = 0x600b003d;
        public static final int obrevo_game_host_is_user = 0x600b003e;
        public static final int obrevo_game_ingameprompt = 0x600b003f;
        public static final int obrevo_game_init_io = 0x600b0040;
        public static final int obrevo_game_invalid_login = 0x600b0041;
        public static final int obrevo_game_joystick_hide = 0x600b0042;
        public static final int obrevo_game_joystick_show = 0x600b0043;
        public static final int obrevo_game_later_start_game = 0x600b0044;
        public static final int obrevo_game_linking_GS = 0x600b0045;
        public static final int obrevo_game_linking_GSM = 0x600b0046;
        public static final int obrevo_game_load_location_lib_fail = 0x600b0047;
        public static final int obrevo_game_login_fail_not_support_client = 0x600b0048;
        public static final int obrevo_game_login_host_fail = 0x600b0049;
        public static final int obrevo_game_login_host_success = 0x600b004a;
        public static final int obrevo_game_login_restart_game = 0x600b004b;
        public static final int obrevo_game_login_selectserver = 0x600b004c;
        public static final int obrevo_game_menu_close_gamepad = 0x600b004d;
        public static final int obrevo_game_menu_custom_feedback = 0x600b004e;
        public static final int obrevo_game_menu_custom_gamepad = 0x600b004f;
        public static final int obrevo_game_menu_custom_input = 0x600b0050;
        public static final int obrevo_game_menu_custom_padinfo = 0x600b0051;
        public static final int obrevo_game_menu_definition = 0x600b0052;
        public static final int obrevo_game_menu_exit = 0x600b0053;
        public static final int obrevo_game_menu_text = 0x600b0054;
        public static final int obrevo_game_net_bad = 0x600b0055;
        public static final int obrevo_game_net_bad_1 = 0x600b0056;
        public static final int obrevo_game_newversion = 0x600b0057;
        public static final int obrevo_game_no_start_gaming = 0x600b0058;
        public static final int obrevo_game_no_suport_game_mode = 0x600b0059;
        public static final int obrevo_game_no_support_client = 0x600b005a;
        public static final int obrevo_game_not_open_method = 0x600b005b;
        public static final int obrevo_game_not_qesr_please_update = 0x600b005c;
        public static final int obrevo_game_not_quer_game_list = 0x600b005d;
        public static final int obrevo_game_notexist = 0x600b005e;
        public static final int obrevo_game_now_start_game = 0x600b005f;
        public static final int obrevo_game_nowifinetinfo = 0x600b0060;
        public static final int obrevo_game_paly_demo_time = 0x600b0061;
        public static final int obrevo_game_pay_success = 0x600b0062;
        public static final int obrevo_game_pay_success1 = 0x600b0063;
        public static final int obrevo_game_pay_success2 = 0x600b0064;
        public static final int obrevo_game_play_video_erro = 0x600b0065;
        public static final int obrevo_game_player_name = 0x600b0066;
        public static final int obrevo_game_query_error = 0x600b0067;
        public static final int obrevo_game_quit = 0x600b0068;
        public static final int obrevo_game_sava_upload = 0x600b0069;
        public static final int obrevo_game_spend_fail = 0x600b006a;
        public static final int obrevo_game_spend_not_enough = 0x600b006b;
        public static final int obrevo_game_start_game_error = 0x600b006c;
        public static final int obrevo_game_start_game_success = 0x600b006d;
        public static final int obrevo_game_start_pause_error = 0x600b006e;
        public static final int obrevo_game_startgaming = 0x600b006f;
        public static final int obrevo_game_surce_text = 0x600b0070;
        public static final int obrevo_game_sure_exit = 0x600b0071;
        public static final int obrevo_game_test_net_tips = 0x600b0072;
        public static final int obrevo_game_trial_time_no_over_buylevel = 0x600b0073;
        public static final int obrevo_game_trial_time_over = 0x600b0074;
        public static final int obrevo_game_un_bind = 0x600b0075;
        public static final int obrevo_game_unkonw_error = 0x600b0076;
        public static final int obrevo_game_unkonw_stop_host = 0x600b0077;
        public static final int obrevo_game_update_is_run = 0x600b0078;
        public static final int obrevo_game_user_exit = 0x600b0079;
        public static final int obrevo_game_user_id = 0x600b007a;
        public static final int obrevo_game_verify_data = 0x600b007b;
        public static final int obrevo_game_verify_online = 0x600b007c;
        public static final int obrevo_game_verify_parm = 0x600b007d;
        public static final int obrevo_game_verify_tokey = 0x600b007e;
        public static final int obrevo_game_volume = 0x600b007f;
        public static final int obrevo_game_web_verify_failed = 0x600b0080;
        public static final int obrevo_game_x_a_exit = 0x600b0081;

        private string() {
        }
    }

    public static final class style {
        public static final int ObreVo_ZennoRio_GloudDialog = 0x600c0001;
        public static final int ObreVo_ZennoRio_Transparent = 0x600c0002;
        public static final int devinfolayout_button_style = 0x600c0003;
        public static final int devinfolayout_spinner_style = 0x600c0004;
        public static final int devinfolayout_switch_style = 0x600c0005;
        public static final int devinfolayout_textview_style = 0x600c0006;
        public static final int popwindow_anim_style = 0x600c0007;
        public static final int wrap_content_style = 0x600c0008;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] HiveProgressView = {0x60030000, 0x60030001, 0x60030002, 0x60030003, 0x60030004, 0x60030005};
        public static final int HiveProgressView_hive_animDuration = 0x00000000;
        public static final int HiveProgressView_hive_color = 0x00000001;
        public static final int HiveProgressView_hive_cornerRadius = 0x00000002;
        public static final int HiveProgressView_hive_maxAlpha = 0x00000003;
        public static final int HiveProgressView_hive_rainbow = 0x00000004;
        public static final int HiveProgressView_hive_shrink = 0x00000005;
        public static final int[] HorizontalProgressView = {0x60030007, 0x60030008, 0x6003000a, 0x6003000b, 0x6003000d, 0x6003000e, 0x6003000f, 0x60030010, 0x60030011, 0x60030012, 0x60030013, 0x60030014};
        public static final int HorizontalProgressView_progressNormalColor = 0x00000000;
        public static final int HorizontalProgressView_progressNormalSize = 0x00000001;
        public static final int HorizontalProgressView_progressReachColor = 0x00000002;
        public static final int HorizontalProgressView_progressReachSize = 0x00000003;
        public static final int HorizontalProgressView_progressTextColor = 0x00000004;
        public static final int HorizontalProgressView_progressTextOffset = 0x00000005;
        public static final int HorizontalProgressView_progressTextPosition = 0x00000006;
        public static final int HorizontalProgressView_progressTextPrefix = 0x00000007;
        public static final int HorizontalProgressView_progressTextSize = 0x00000008;
        public static final int HorizontalProgressView_progressTextSkewX = 0x00000009;
        public static final int HorizontalProgressView_progressTextSuffix = 0x0000000a;
        public static final int HorizontalProgressView_progressTextVisible = 0x0000000b;
        public static final int[] StrokeTextView = {0x60030015, 0x60030016};
        public static final int StrokeTextView_stroke_color = 0x00000000;
        public static final int StrokeTextView_stroke_width = 0x00000001;

        private styleable() {
        }
    }
}
