/*
 * A plain message with public mutable fields; whoever posts it fills in the origin and the tab to
 * refresh.
 */
package unnamed;

import cn.galbelor.zyspeed.background.data.tag.NavigatorTag;

/**
 * Asks the feed of one home tab to refresh; from names who asked (e.g. "homebutton").
 */
public class TabRefreshEvent {
    public String from;
    public NavigatorTag tag;

    public TabRefreshEvent(String from, NavigatorTag tag) {
        this.from = from;
        this.tag = tag;
    }
}
