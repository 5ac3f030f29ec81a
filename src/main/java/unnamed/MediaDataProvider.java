/*
 * Lets a screen's pages fetch their shared MediaMetaData.
 */
package unnamed;

import cn.galbelor.zyspeed.ui.autoplay.MediaMetaData;

/**
 * A screen that shows a post's media: its pages ask it for the media they belong to.
 */
public interface MediaDataProvider {
    MediaMetaData getMetaData();
}
