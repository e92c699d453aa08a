package cx.hell.android.pdfview;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int page = 2130771968;
        public static final int page_almost_disappear = 2130771969;
        public static final int page_disappear = 2130771970;
        public static final int page_show_always = 2130771971;
        public static final int zoom = 2130771976;
        public static final int zoom_almost_disappear = 2130771977;
        public static final int zoom_disappear = 2130771978;
    }

    public static final class array {
        private array() {}

        public static final int action_pair_labels = 2130837504;
        public static final int action_pairs = 2130837505;
        public static final int box_labels = 2130837506;
        public static final int boxes = 2130837507;
        public static final int color_mode_labels = 2130837508;
        public static final int color_modes = 2130837509;
        public static final int double_tap_action_labels = 2130837510;
        public static final int double_tap_actions = 2130837511;
        public static final int extra_cache_labels = 2130837512;
        public static final int extra_caches = 2130837513;
        public static final int fade_speed_labels = 2130837514;
        public static final int fade_speeds = 2130837515;
        public static final int margin_labels = 2130837516;
        public static final int margins = 2130837517;
        public static final int orientation_labels = 2130837518;
        public static final int orientations = 2130837519;
        public static final int page_animation_labels = 2130837520;
        public static final int page_animations = 2130837521;
        public static final int zoom_animation_labels = 2130837522;
        public static final int zoom_animations = 2130837523;
    }

    public static final class drawable {
        private drawable() {}

        public static final int btn_zoom_down = 2131165393;
        public static final int btn_zoom_down_disabled = 2131165394;
        public static final int btn_zoom_down_disabled_focused = 2131165395;
        public static final int btn_zoom_down_normal = 2131165396;
        public static final int btn_zoom_down_pressed = 2131165397;
        public static final int btn_zoom_down_selected = 2131165398;
        public static final int btn_zoom_up = 2131165399;
        public static final int btn_zoom_up_disabled = 2131165400;
        public static final int btn_zoom_up_disabled_focused = 2131165401;
        public static final int btn_zoom_up_normal = 2131165402;
        public static final int btn_zoom_up_pressed = 2131165403;
        public static final int btn_zoom_up_selected = 2131165404;
        public static final int btn_zoom_width = 2131165405;
        public static final int btn_zoom_width_normal = 2131165406;
        public static final int btn_zoom_width_pressed = 2131165407;
        public static final int folder = 2131165466;
        public static final int green_btn_zoom_down = 2131165471;
        public static final int green_btn_zoom_down_disabled = 2131165472;
        public static final int green_btn_zoom_down_disabled_focused = 2131165473;
        public static final int green_btn_zoom_down_normal = 2131165474;
        public static final int green_btn_zoom_up = 2131165475;
        public static final int green_btn_zoom_up_disabled = 2131165476;
        public static final int green_btn_zoom_up_disabled_focused = 2131165477;
        public static final int green_btn_zoom_up_normal = 2131165478;
        public static final int green_btn_zoom_width = 2131165479;
        public static final int green_btn_zoom_width_normal = 2131165480;
        public static final int home = 2131165482;
        public static final int logo = 2131165589;
        public static final int recent1 = 2131165630;
        public static final int recent2 = 2131165631;
        public static final int recent3 = 2131165632;
        public static final int recent4 = 2131165633;
        public static final int recent5 = 2131165634;
        public static final int red_btn_zoom_down = 2131165635;
        public static final int red_btn_zoom_down_disabled = 2131165636;
        public static final int red_btn_zoom_down_disabled_focused = 2131165637;
        public static final int red_btn_zoom_down_normal = 2131165638;
        public static final int red_btn_zoom_up = 2131165639;
        public static final int red_btn_zoom_up_disabled = 2131165640;
        public static final int red_btn_zoom_up_disabled_focused = 2131165641;
        public static final int red_btn_zoom_up_normal = 2131165642;
        public static final int red_btn_zoom_width = 2131165643;
        public static final int red_btn_zoom_width_normal = 2131165644;
        public static final int upfolder = 2131165780;
    }

    public static final class id {
        private id() {}

        public static final int imageView1 = 2131230987;
        public static final int path = 2131231188;
        public static final int text = 2131231354;
        public static final int webview_about = 2131231413;
        public static final int folder = 2131230945;
        public static final int recent1 = 2131231216;
        public static final int recent2 = 2131231217;
        public static final int recent3 = 2131231218;
        public static final int recent4 = 2131231219;
        public static final int recent5 = 2131231220;
        public static final int upfolder = 2131231381;
        public static final int files = 2131230934;
        public static final int home = 2131230976;
    }

    public static final class layout {
        private layout() {}

        public static final int about = 2131361792;
        public static final int filechooser = 2131361864;
        public static final int onelinewithicon = 2131361932;
        public static final int splash = 2131361992;
    }

    public static final class raw {
        private raw() {}

        public static final int about = 2131427328;
    }

    public static final class string {
        private string() {}

        public static final int about = 2131492864;
        public static final int box = 2131492973;
        public static final int cancel = 2131492978;
        public static final int choose_file = 2131493052;
        public static final int clear_find_text = 2131493053;
        public static final int close = 2131493055;
        public static final int color_mode = 2131493057;
        public static final int default_box = 2131493141;
        public static final int default_color_mode = 2131493142;
        public static final int default_double_tap_action = 2131493143;
        public static final int default_extra_cache = 2131493144;
        public static final int default_fade_speed = 2131493145;
        public static final int default_left_right_pair = 2131493146;
        public static final int default_long_zoom_pair = 2131493147;
        public static final int default_orientation = 2131493148;
        public static final int default_page_animation = 2131493149;
        public static final int default_right_up_down_pair = 2131493150;
        public static final int default_side_margin = 2131493151;
        public static final int default_top_bottom_tap_pair = 2131493152;
        public static final int default_top_margin = 2131493153;
        public static final int default_up_down_pair = 2131493154;
        public static final int default_volume_pair = 2131493155;
        public static final int default_zoom_animation = 2131493156;
        public static final int default_zoom_pair = 2131493157;
        public static final int delete = 2131493158;
        public static final int dirs_first = 2131493212;
        public static final int double_tap_action = 2131493213;
        public static final int eink = 2131493214;
        public static final int extra_cache = 2131493241;
        public static final int fade_speed = 2131493242;
        public static final int find_dialog_title = 2131493245;
        public static final int find_go_button = 2131493246;
        public static final int find_text = 2131493247;
        public static final int fullscreen = 2131493248;
        public static final int go_home = 2131493295;
        public static final int goto_page = 2131493296;
        public static final int goto_page_dialog_title = 2131493297;
        public static final int goto_page_go_button = 2131493298;
        public static final int history = 2131493299;
        public static final int hw = 2131493300;
        public static final int keep_on = 2131493599;
        public static final int left_right_pair = 2131493600;
        public static final int long_zoom_pair = 2131493623;
        public static final int nook2 = 2131493712;
        public static final int omit_images = 2131493715;
        public static final int options = 2131493716;
        public static final int orientation = 2131493717;
        public static final int page = 2131493718;
        public static final int page_animation = 2131493719;
        public static final int page_of = 2131493720;
        public static final int remove_from_recent = 2131493901;
        public static final int render_ahead = 2131493902;
        public static final int render_ahead_sub = 2131493903;
        public static final int right_up_down_pair = 2131494089;
        public static final int rotate_page_left = 2131494090;
        public static final int rotate_page_right = 2131494091;
        public static final int searching_for = 2131494092;
        public static final int selector = 2131494094;
        public static final int set_as_home = 2131494095;
        public static final int show_extension = 2131494174;
        public static final int show_zoom_on_scroll = 2131494175;
        public static final int side_margin = 2131494176;
        public static final int splash_app_name = 2131494198;
        public static final int top_bottom_tap_pair = 2131494216;
        public static final int top_margin = 2131494217;
        public static final int up_down_pair = 2131494223;
        public static final int vertical_scroll_lock = 2131494240;
        public static final int vertical_scroll_lock_sub = 2131494241;
        public static final int viewer = 2131494244;
        public static final int volume_pair = 2131494245;
        public static final int zoom_animation = 2131494256;
        public static final int zoom_pair = 2131494257;
    }

    public static final class xml {
        private xml() {}

        public static final int options = 2131689473;
    }
}
