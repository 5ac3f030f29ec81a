/*
 * Builds the tab list once, from the config's navigator tags or else three built-in tabs. It keeps
 * the full list beside the shown list, and the interaction switches refill the shown list in
 * place.
 */
package unnamed;

import cn.galbelor.zyspeed.background.data.tag.NavigatorTag;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's tabs: the navigator tags of the server's online config ("navigator"), or the
 * built-in ones when it has none. The interaction tab shows only while enabled.
 */
public class HomeTabProvider {
    private static final String INTERACTION = "index-interaction";

    /**
     * Every tab found at construction; this list does not change afterwards.
     */
    private final List<NavigatorTag> allTags = new ArrayList<>();
    private final List<NavigatorTag> tags = new ArrayList<>();

    public HomeTabProvider() {
        JSONArray array = AppConfigManager.getInstance().getNavigatorTags();
        List<NavigatorTag> fromServer = array == null ? null
                : GsonUtils.fromJsonList(array.toString(), NavigatorTag.class);
        // A missing array, or an empty or null parse result, ends in the built-in follow,
        // recommend and topic tabs.
        if (fromServer != null && !fromServer.isEmpty()) {
            allTags.addAll(fromServer);
        } else {
            allTags.add(tag("关注", "follow-topic"));
            allTags.add(tag("推荐", "index"));
            allTags.add(tag("话题", "index-topic"));
        }
        // Starts with all tabs shown, including the interaction tab when the config has one.
        tags.addAll(allTags);
    }

    private static NavigatorTag tag(String name, String ename) {
        NavigatorTag tag = new NavigatorTag();
        tag.name = name;
        tag.ename = ename;
        return tag;
    }

    /**
     * The shown tabs; the list stays the same object when the interaction tab comes or goes.
     */
    public List<NavigatorTag> getTags() {
        return tags;
    }

    public void enableInteractionTab() {
        tags.clear();
        tags.addAll(allTags);
    }

    public void disableInteractionTab() {
        tags.clear();
        for (NavigatorTag tag : allTags) {
            // Matched by ename, ignoring case. Example: server tags index, Index-Interaction and
            // index-topic leave index and index-topic shown.
            if (!INTERACTION.equalsIgnoreCase(tag.ename)) {
                tags.add(tag);
            }
        }
    }
}
