package com.yandex.mapkit;

public final class R {
    public static final class attr {
        public static final int font = 2130968887;
        public static final int fontProviderAuthority = 2130968889;
        public static final int fontProviderCerts = 2130968890;
        public static final int fontProviderFetchStrategy = 2130968891;
        public static final int fontProviderFetchTimeout = 2130968892;
        public static final int fontProviderPackage = 2130968893;
        public static final int fontProviderQuery = 2130968894;
        public static final int fontStyle = 2130968895;
        public static final int fontWeight = 2130968897;
        public static final int movable = 2130969091;
        public static final int noninteractive = 2130969097;
        public static final int renderDebug = 2130969129;
        public static final int vulkanEnabled = 2130969291;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099912;
        public static final int notification_icon_bg_color = 2131099913;
        public static final int ripple_material_light = 2131099936;
        public static final int secondary_text_default_material_light = 2131099939;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165343;
        public static final int compat_button_inset_vertical_material = 2131165344;
        public static final int compat_button_padding_horizontal_material = 2131165345;
        public static final int compat_button_padding_vertical_material = 2131165346;
        public static final int compat_control_corner_material = 2131165347;
        public static final int notification_action_icon_size = 2131165709;
        public static final int notification_action_text_size = 2131165710;
        public static final int notification_big_circle_margin = 2131165711;
        public static final int notification_content_margin_start = 2131165712;
        public static final int notification_large_icon_height = 2131165713;
        public static final int notification_large_icon_width = 2131165714;
        public static final int notification_main_column_padding_top = 2131165715;
        public static final int notification_media_narrow_margin = 2131165716;
        public static final int notification_right_icon_size = 2131165717;
        public static final int notification_right_side_padding_top = 2131165718;
        public static final int notification_small_icon_background_padding = 2131165719;
        public static final int notification_small_icon_size_as_large = 2131165720;
        public static final int notification_subtext_size = 2131165721;
        public static final int notification_top_pad = 2131165722;
        public static final int notification_top_pad_large_text = 2131165723;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231056;
        public static final int notification_bg = 2131231057;
        public static final int notification_bg_low = 2131231058;
        public static final int notification_bg_low_normal = 2131231059;
        public static final int notification_bg_low_pressed = 2131231060;
        public static final int notification_bg_normal = 2131231061;
        public static final int notification_bg_normal_pressed = 2131231062;
        public static final int notification_icon_background = 2131231063;
        public static final int notification_template_icon_bg = 2131231064;
        public static final int notification_template_icon_low_bg = 2131231065;
        public static final int notification_tile_bg = 2131231066;
        public static final int notify_panel_notification_icon_bg = 2131231067;
        public static final int yandex_logo_en = 2131231146;
        public static final int yandex_logo_en_white = 2131231147;
        public static final int yandex_logo_ru = 2131231148;
        public static final int yandex_logo_ru_white = 2131231149;
    }

    public static final class id {
        public static final int action_container = 2131296308;
        public static final int action_divider = 2131296310;
        public static final int action_image = 2131296311;
        public static final int action_text = 2131296317;
        public static final int actions = 2131296318;
        public static final int async = 2131296361;
        public static final int blocking = 2131296367;
        public static final int chronometer = 2131296477;
        public static final int forever = 2131296747;
        public static final int icon = 2131296850;
        public static final int icon_group = 2131296851;
        public static final int info = 2131296859;
        public static final int italic = 2131296862;
        public static final int line1 = 2131296907;
        public static final int line3 = 2131296908;
        public static final int normal = 2131297073;
        public static final int notification_background = 2131297074;
        public static final int notification_main_column = 2131297075;
        public static final int notification_main_column_container = 2131297076;
        public static final int right_icon = 2131297296;
        public static final int right_side = 2131297297;
        public static final int tag_transition_group = 2131297410;
        public static final int text = 2131297416;
        public static final int text2 = 2131297417;
        public static final int time = 2131297434;
        public static final int title = 2131297440;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361815;
    }

    public static final class layout {
        public static final int notification_action = 2131493144;
        public static final int notification_action_tombstone = 2131493145;
        public static final int notification_template_custom_big = 2131493152;
        public static final int notification_template_icon_group = 2131493153;
        public static final int notification_template_part_chronometer = 2131493157;
        public static final int notification_template_part_time = 2131493158;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131821255;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886604;
        public static final int TextAppearance_Compat_Notification_Info = 2131886605;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886607;
        public static final int TextAppearance_Compat_Notification_Time = 2131886610;
        public static final int TextAppearance_Compat_Notification_Title = 2131886612;
        public static final int Widget_Compat_NotificationActionContainer = 2131886837;
        public static final int Widget_Compat_NotificationActionText = 2131886838;
    }

    public static final class styleable {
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
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int PlatformView_movable = 0;
        public static final int PlatformView_noninteractive = 1;
        public static final int PlatformView_renderDebug = 2;
        public static final int PlatformView_vulkanEnabled = 3;
        public static final int[] FontFamily = {2130968889, 2130968890, 2130968891, 2130968892, 2130968893, 2130968894};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968887, 2130968895, 2130968896, 2130968897, 2130969286};
        public static final int[] PlatformView = {2130969091, 2130969097, 2130969129, 2130969291};
    }
}
