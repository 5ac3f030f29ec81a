/*
 * Holds integer resource identifiers as compile-time constants, grouped into nested classes by
 * resource kind: styleable attribute arrays with their index constants, layouts, strings,
 * integers, view ids, drawables, dimensions and colors. Code passes these values to Android APIs
 * to look up resources and views. Each value must therefore match the identifier the packaged
 * resources were built with, and carries no meaning beyond that match.
 */
package unnamed;

public final class AppResources {

    /**
     * Pairs each attribute array with index constants naming positions within it, the shape used
     * when reading a TypedArray obtained for that array.
     */
    public static final class StyleableAttrs {

        /**
         * Indices 0 to 5 point into FontFamily, one per element, in the same order as the names.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Indices into FontFamilyFont follow the array's element order, not name order:
         * android_fontWeight is 1 and android_fontStyle is 2, so reading the style at index 1
         * would return the weight.
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * Element order must stay aligned with the FontFamily_ index constants; reordering either
         * side breaks every lookup that uses them.
         */
        public static final int[] FontFamily = {2130903286, 2130903287, 2130903288, 2130903289, 2130903290, 2130903291};
        /**
         * The ascending element order fixes index 1 as what FontFamilyFont_android_fontWeight
         * selects and index 2 as what FontFamilyFont_android_fontStyle selects.
         */
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903284, 2130903292, 2130903293};
    }

    /**
     * Layout identifiers, passed wherever a layout resource id is expected, for example when
     * inflating.
     */
    public static final class LayoutRes {

        public static final int notification_action = 2131427624;
        public static final int notification_action_tombstone = 2131427625;
        public static final int notification_template_custom_big = 2131427632;
        public static final int notification_template_icon_group = 2131427633;
        public static final int notification_template_part_chronometer = 2131427637;
        public static final int notification_template_part_time = 2131427638;
    }

    public static final class StringRes {

        /**
         * Stored as an identifier, not as text; the string itself is read through the platform's
         * resource lookup.
         */
        public static final int status_bar_notification_info_overflow = 2131755301;
    }

    public static final class IntegerRes {

        /**
         * Likewise an identifier; the integer value itself comes from resources at run time.
         */
        public static final int status_bar_notification_info_maxnum = 2131361804;
    }

    /**
     * View identifiers. findViewById with one of these returns null when the inflated hierarchy
     * has no view with that id, so callers need a null check.
     */
    public static final class IdRes {

        public static final int action_container = 2131296288;
        public static final int action_divider = 2131296290;
        public static final int action_image = 2131296291;
        public static final int action_text = 2131296298;
        public static final int actions = 2131296299;
        public static final int async = 2131296346;
        public static final int blocking = 2131296387;
        public static final int chronometer = 2131296494;
        public static final int forever = 2131296767;
        public static final int icon = 2131296858;
        public static final int icon_group = 2131296862;
        public static final int info = 2131296896;
        public static final int italic = 2131296910;
        public static final int line1 = 2131297103;
        public static final int line3 = 2131297104;
        public static final int normal = 2131297280;
        public static final int notification_background = 2131297282;
        public static final int notification_main_column = 2131297283;
        public static final int notification_main_column_container = 2131297284;
        public static final int right_icon = 2131297458;
        public static final int right_side = 2131297459;
        public static final int tag_transition_group = 2131297641;
        public static final int text = 2131297652;
        public static final int text2 = 2131297653;
        public static final int time = 2131297687;
        public static final int title = 2131297700;
    }

    /**
     * Drawable identifiers, passed to background or image setters or to resource lookups.
     */
    public static final class DrawableRes {

        public static final int notification_action_background = 2131166539;
        public static final int notification_bg = 2131166540;
        public static final int notification_bg_low = 2131166541;
        public static final int notification_bg_low_normal = 2131166542;
        public static final int notification_bg_low_pressed = 2131166543;
        public static final int notification_bg_normal = 2131166544;
        public static final int notification_bg_normal_pressed = 2131166545;
        public static final int notification_icon_background = 2131166546;
        public static final int notification_template_icon_bg = 2131166547;
        public static final int notification_template_icon_low_bg = 2131166548;
        public static final int notification_tile_bg = 2131166549;
        public static final int notify_panel_notification_icon_bg = 2131166553;
    }

    /**
     * Dimension identifiers; the pixel sizes they name are resolved per device at run time, so the
     * constants themselves are not sizes.
     */
    public static final class DimenRes {

        public static final int compat_button_inset_horizontal_material = 2131099756;
        public static final int compat_button_inset_vertical_material = 2131099757;
        public static final int compat_button_padding_horizontal_material = 2131099758;
        public static final int compat_button_padding_vertical_material = 2131099759;
        public static final int compat_control_corner_material = 2131099760;
        public static final int notification_action_icon_size = 2131099859;
        public static final int notification_action_text_size = 2131099860;
        public static final int notification_big_circle_margin = 2131099861;
        public static final int notification_content_margin_start = 2131099862;
        public static final int notification_large_icon_height = 2131099863;
        public static final int notification_large_icon_width = 2131099864;
        public static final int notification_main_column_padding_top = 2131099865;
        public static final int notification_media_narrow_margin = 2131099866;
        public static final int notification_right_icon_size = 2131099867;
        public static final int notification_right_side_padding_top = 2131099868;
        public static final int notification_small_icon_background_padding = 2131099869;
        public static final int notification_small_icon_size_as_large = 2131099870;
        public static final int notification_subtext_size = 2131099871;
        public static final int notification_top_pad = 2131099872;
        public static final int notification_top_pad_large_text = 2131099873;

    }

    /**
     * Color identifiers; they become color values only through a resource lookup, never by using
     * the constant as a color.
     */
    public static final class ColorRes {

        public static final int notification_action_color_filter = 2131034389;
        public static final int notification_icon_bg_color = 2131034390;
        public static final int ripple_material_light = 2131034425;
        public static final int secondary_text_default_material_light = 2131034438;
    }
}
