/*
 * Builds the key from the id and format: id 12 with a null format gives "12.jpeg".
 */
package unnamed;

import cn.galbelor.zyspeed.ui.media.Media;

/**
 * The key a medium's downloaded file is kept under: its id and format.
 */
public class MediaCacheKeys {

    public static String of(Media media) {
        return media.mediaId + "." + (media.fmt == null ? "jpeg" : media.fmt);
    }
}
