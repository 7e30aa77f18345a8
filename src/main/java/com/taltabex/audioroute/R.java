package com.taltabex.audioroute;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font = 2130968819;
        public static final int fontProviderAuthority = 2130968821;
        public static final int fontProviderCerts = 2130968822;
        public static final int fontProviderFetchStrategy = 2130968823;
        public static final int fontProviderFetchTimeout = 2130968824;
        public static final int fontProviderPackage = 2130968825;
        public static final int fontProviderQuery = 2130968826;
        public static final int fontStyle = 2130968827;
        public static final int fontWeight = 2130968829;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099818;
        public static final int notification_icon_bg_color = 2131099819;
        public static final int notification_material_background_media_default_color = 2131099820;
        public static final int primary_text_default_material_dark = 2131099831;
        public static final int ripple_material_light = 2131099838;
        public static final int secondary_text_default_material_dark = 2131099839;
        public static final int secondary_text_default_material_light = 2131099840;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165280;
        public static final int compat_button_inset_vertical_material = 2131165281;
        public static final int compat_button_padding_horizontal_material = 2131165282;
        public static final int compat_button_padding_vertical_material = 2131165283;
        public static final int compat_control_corner_material = 2131165284;
        public static final int notification_action_icon_size = 2131165400;
        public static final int notification_action_text_size = 2131165401;
        public static final int notification_big_circle_margin = 2131165402;
        public static final int notification_content_margin_start = 2131165403;
        public static final int notification_large_icon_height = 2131165404;
        public static final int notification_large_icon_width = 2131165405;
        public static final int notification_main_column_padding_top = 2131165406;
        public static final int notification_media_narrow_margin = 2131165407;
        public static final int notification_right_icon_size = 2131165408;
        public static final int notification_right_side_padding_top = 2131165409;
        public static final int notification_small_icon_background_padding = 2131165410;
        public static final int notification_small_icon_size_as_large = 2131165411;
        public static final int notification_subtext_size = 2131165412;
        public static final int notification_top_pad = 2131165413;
        public static final int notification_top_pad_large_text = 2131165414;

        private dimen() {}
    }

    public static final class drawable {
        public static final int audioroute_logo = 2131230817;
        public static final int notification_action_background = 2131231052;
        public static final int notification_bg = 2131231053;
        public static final int notification_bg_low = 2131231054;
        public static final int notification_bg_low_normal = 2131231055;
        public static final int notification_bg_low_pressed = 2131231056;
        public static final int notification_bg_normal = 2131231057;
        public static final int notification_bg_normal_pressed = 2131231058;
        public static final int notification_icon_background = 2131231060;
        public static final int notification_template_icon_bg = 2131231061;
        public static final int notification_template_icon_low_bg = 2131231062;
        public static final int notification_tile_bg = 2131231063;
        public static final int notify_panel_notification_icon_bg = 2131231064;

        private drawable() {}
    }

    public static final class id {
        public static final int action0 = 2131296267;
        public static final int action_container = 2131296275;
        public static final int action_divider = 2131296278;
        public static final int action_image = 2131296279;
        public static final int action_text = 2131296286;
        public static final int actions = 2131296287;
        public static final int async = 2131296313;
        public static final int blocking = 2131296330;
        public static final int cancel_action = 2131296473;
        public static final int chronometer = 2131296501;
        public static final int end_padder = 2131296629;
        public static final int forever = 2131296675;
        public static final int icon = 2131296739;
        public static final int icon_group = 2131296740;
        public static final int info = 2131296764;
        public static final int italic = 2131296788;
        public static final int line1 = 2131296848;
        public static final int line3 = 2131296849;
        public static final int media_actions = 2131296939;
        public static final int normal = 2131296975;
        public static final int notification_background = 2131296976;
        public static final int notification_main_column = 2131296977;
        public static final int notification_main_column_container = 2131296978;
        public static final int right_icon = 2131297055;
        public static final int right_side = 2131297057;
        public static final int status_bar_latest_event_content = 2131297288;
        public static final int text = 2131297324;
        public static final int text2 = 2131297326;
        public static final int time = 2131297411;
        public static final int title = 2131297415;

        private id() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361807;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 2131492956;
        public static final int notification_action_tombstone = 2131492957;
        public static final int notification_media_action = 2131492958;
        public static final int notification_media_cancel_action = 2131492959;
        public static final int notification_template_big_media = 2131492960;
        public static final int notification_template_big_media_custom = 2131492961;
        public static final int notification_template_big_media_narrow = 2131492962;
        public static final int notification_template_big_media_narrow_custom = 2131492963;
        public static final int notification_template_custom_big = 2131492964;
        public static final int notification_template_icon_group = 2131492965;
        public static final int notification_template_lines_media = 2131492966;
        public static final int notification_template_media = 2131492967;
        public static final int notification_template_media_custom = 2131492968;
        public static final int notification_template_part_chronometer = 2131492969;
        public static final int notification_template_part_time = 2131492970;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131689519;
        public static final int status_bar_notification_info_overflow = 2131690271;

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131755014;
        public static final int AppTheme = 2131755015;
        public static final int TextAppearance_Compat_Notification = 2131755320;
        public static final int TextAppearance_Compat_Notification_Info = 2131755321;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755322;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755323;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755324;
        public static final int TextAppearance_Compat_Notification_Media = 2131755325;
        public static final int TextAppearance_Compat_Notification_Time = 2131755326;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755327;
        public static final int TextAppearance_Compat_Notification_Title = 2131755328;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755329;
        public static final int Widget_Compat_NotificationActionContainer = 2131755506;
        public static final int Widget_Compat_NotificationActionText = 2131755507;

        private style() {}
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[] {2130968821, 2130968822, 2130968823, 2130968824, 2130968825,
                2130968826};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = new int[] {16844082, 16844083, 16844095, 16844143, 16844144,
                2130968819, 2130968827, 2130968828, 2130968829, 2130969162};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {}
    }
}
