/*
 * Stores share settings handed over from the online config in plain fields; each setter overwrites
 * the earlier value.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Share settings from the online config: the post and comment share configs and the text used
 * when a topic is shared.
 */
public class ShareConfig {

    private JSONObject postConfig;
    private JSONObject reviewConfig;
    private String topicTitle;
    private String topicDesc;

    public void setPostConfig(JSONObject postConfig) {
        this.postConfig = postConfig;
    }

    public void setReviewConfig(JSONObject reviewConfig) {
        this.reviewConfig = reviewConfig;
    }

    /**
     * Title and description are always set together, so passing null for one clears it.
     */
    public void setTopicInfo(String title, String desc) {
        this.topicTitle = title;
        this.topicDesc = desc;
    }
}
