/*
 * Holds integer resource ids for strings and drawables in two nested classes; the trailing comment
 * on each field gives its resource type and name.
 */
package unnamed;

public final class AppResources2 {

    /**
     * Fields given an initializer are compile-time constants that callers copy when compiled; the
     * two assigned in the static block are not, so callers read them at run time.
     */
    public static final class StringIds {
        /**
         * Changing this value needs callers recompiled, since they hold their own copy of it.
         */
        public static final int app_name = 2131755054; // "string/app_name"
        /**
         * Blank final assigned exactly once in the static block below; the first read of it
         * initializes StringIds.
         */
        public static final int default_filedownloader_notification_content; // "string/default_filedownloader_notification_content"
        public static final int default_filedownloader_notification_title; // "string/default_filedownloader_notification_title"
        public static final int status_bar_notification_info_overflow = 2131755301; // "string/status_bar_notification_info_overflow"
        static {
            default_filedownloader_notification_content = 2131755091; // "string/default_filedownloader_notification_content"
            default_filedownloader_notification_title = 2131755092; // "string/default_filedownloader_notification_title"
        }
    }

    /**
     * Same split as StringIds: most ids are inlined constants, while the last two are assigned in
     * the static block.
     */
    public static final class DrawableIds {
        public static final int notification_action_background = 2131166539; // "drawable/notification_action_background"
        public static final int notification_bg = 2131166540; // "drawable/notification_bg"
        public static final int notification_bg_low = 2131166541; // "drawable/notification_bg_low"
        public static final int notification_bg_low_normal = 2131166542; // "drawable/notification_bg_low_normal"
        public static final int notification_bg_low_pressed = 2131166543; // "drawable/notification_bg_low_pressed"
        public static final int notification_bg_normal = 2131166544; // "drawable/notification_bg_normal"
        public static final int notification_bg_normal_pressed = 2131166545; // "drawable/notification_bg_normal_pressed"
        public static final int notification_icon_background = 2131166546; // "drawable/notification_icon_background"
        public static final int notification_template_icon_bg = 2131166547; // "drawable/notification_template_icon_bg"
        public static final int notification_template_icon_low_bg = 2131166548; // "drawable/notification_template_icon_low_bg"
        public static final int notification_tile_bg = 2131166549; // "drawable/notification_tile_bg"
        public static final int notify_panel_notification_icon_bg = 2131166553; // "drawable/notify_panel_notification_icon_bg"
        /**
         * Set in the static block and not a constant expression, so a changed value takes effect
         * without recompiling callers.
         */
        public static final int zuiyou_foreground_large; // "drawable/zuiyou_foreground_large"
        public static final int zuiyou_foreground_small; // "drawable/zuiyou_foreground_small"


        static {
            zuiyou_foreground_large = 2131166977; // "drawable/zuiyou_foreground_large"
            zuiyou_foreground_small = 2131166978; // "drawable/zuiyou_foreground_small"
        }
    }

}
