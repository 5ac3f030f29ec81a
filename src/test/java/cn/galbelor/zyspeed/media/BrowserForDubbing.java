package cn.galbelor.zyspeed.media;

import cn.galbelor.zyspeed.ui.autoplay.MediaBrowseActivity;

/**
 * The media browser for the dubbing tests: opened from the home feed's video post, as a user
 * reaches it.
 */
public final class BrowserForDubbing {

    private BrowserForDubbing() {
    }

    public static MediaBrowseActivity openVideoPost() throws Exception {
        return MediaBrowser.openFromFeed("猫主子又把杯子推下去了", 0).activity;
    }
}
