package com.android.databinding.library;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }
        /**字体文件*/
        public static final int font = 2130903241;
        public static final int fontProviderAuthority = 2130903243;
        public static final int fontProviderCerts = 2130903244;
        public static final int fontProviderFetchStrategy = 2130903245;
        public static final int fontProviderFetchTimeout = 2130903246;
        public static final int fontProviderPackage = 2130903247;
        public static final int fontProviderQuery = 2130903248;
        /**字体风格*/
        public static final int fontStyle = 2130903249;
        /**字体粗细*/
        public static final int fontWeight = 2130903251;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131034223;
        public static final int notification_icon_bg_color = 2131034224;
        public static final int ripple_material_light = 2131034236;
        public static final int secondary_text_default_material_light = 2131034238;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131099726;
        public static final int compat_button_inset_vertical_material = 2131099727;
        public static final int compat_button_padding_horizontal_material = 2131099728;
        public static final int compat_button_padding_vertical_material = 2131099729;
        public static final int compat_control_corner_material = 2131099730;
        /**notification图像大小*/
        public static final int notification_action_icon_size = 2131099755;
        public static final int notification_action_text_size = 2131099756;
        public static final int notification_big_circle_margin = 2131099757;
        public static final int notification_content_margin_start = 2131099758;
        public static final int notification_large_icon_height = 2131099759;
        /**notification 大图标宽度*/
        public static final int notification_large_icon_width = 2131099760;
        public static final int notification_main_column_padding_top = 2131099761;
        public static final int notification_media_narrow_margin = 2131099762;
        public static final int notification_right_icon_size = 2131099763;
        public static final int notification_right_side_padding_top = 2131099764;
        public static final int notification_small_icon_background_padding = 2131099765;
        public static final int notification_small_icon_size_as_large = 2131099766;
        public static final int notification_subtext_size = 2131099767;
        public static final int notification_top_pad = 2131099768;
        public static final int notification_top_pad_large_text = 2131099769;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131165655;
        /**notification背景*/
        public static final int notification_bg = 2131165656;
        public static final int notification_bg_low = 2131165657;
        public static final int notification_bg_low_normal = 2131165658;
        public static final int notification_bg_low_pressed = 2131165659;
        public static final int notification_bg_normal = 2131165660;
        public static final int notification_bg_normal_pressed = 2131165661;
        public static final int notification_icon_background = 2131165662;
        public static final int notification_template_icon_bg = 2131165663;
        public static final int notification_template_icon_low_bg = 2131165664;
        public static final int notification_tile_bg = 2131165665;
        public static final int notify_panel_notification_icon_bg = 2131165666;
    }

    public static final class id {
        private id() {
        }

        public static final int action_container = 2131230744;
        public static final int action_divider = 2131230746;
        public static final int action_image = 2131230747;
        public static final int action_text = 2131230753;
        public static final int actions = 2131230754;
        public static final int async = 2131230772;
        public static final int blocking = 2131230795;


        public static final int chronometer = 2131230834;
        public static final int dataBinding = 2131230862;
        public static final int forever = 2131230964;
        public static final int icon = 2131230984;
        public static final int icon_group = 2131230985;
        public static final int info = 2131230993;
        public static final int italic = 2131231000;
        public static final int line1 = 2131231047;
        public static final int line3 = 2131231048;
        public static final int normal = 2131231098;
        public static final int notification_background = 2131231100;
        public static final int notification_main_column = 2131231105;
        public static final int notification_main_column_container = 2131231106;
        /**notification 右侧小图*/
        public static final int right_icon = 2131231176;
        public static final int right_side = 2131231179;
        public static final int text = 2131231256;
        public static final int text2 = 2131231257;
        public static final int time = 2131231262;
        public static final int title = 2131231264;
    }

    public static final class integer {
        private integer() {
        }

        /**
         * 状态栏通知，最大数量
         */
        public static final int status_bar_notification_info_maxnum = 2131296261;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131361907;
        public static final int notification_action_tombstone = 2131361908;
        public static final int notification_template_custom_big = 2131361917;
        public static final int notification_template_icon_group = 2131361918;
        public static final int notification_template_part_chronometer = 2131361922;
        public static final int notification_template_part_time = 2131361923;
    }

    public static final class string {
        private string() {
        }

        public static final int status_bar_notification_info_overflow = 2131558826;
    }


    public static final class style {
        private style() {
        }


        public static final int TextAppearance_Compat_Notification = 2131624185;
        public static final int TextAppearance_Compat_Notification_Info = 2131624186;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624188;
        public static final int TextAppearance_Compat_Notification_Time = 2131624191;
        public static final int TextAppearance_Compat_Notification_Title = 2131624193;
        public static final int Widget_Compat_NotificationActionContainer = 2131624302;
        public static final int Widget_Compat_NotificationActionText = 2131624303;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = {2130903243, 2130903244, 2130903245,
                2130903246, 2130903247, 2130903248};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143,
                16844144, 2130903241, 2130903249, 2130903250, 2130903251, 2130903581};
        /**字体粗细*/
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_fontVariationSettings = 7;
    }
}
