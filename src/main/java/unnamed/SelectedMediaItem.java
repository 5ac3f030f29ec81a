package unnamed;

import cn.galbelor.zyspeed.matisse.internal.entity.Item;

/**
 * Groups a selected media item with a type and a path.
 */
public class SelectedMediaItem {
    public Item media;
    public int type;
    public String path;
}
