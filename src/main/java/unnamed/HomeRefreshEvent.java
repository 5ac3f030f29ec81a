/*
 * Event carrying the tag of the page that should refresh.
 */
package unnamed;

/**
 * Asks the page named by tag (e.g. the home page, "首页") to refresh its current feed.
 */
public class HomeRefreshEvent {
    public String tag;

    public HomeRefreshEvent(String tag) {
        this.tag = tag;
    }
}
