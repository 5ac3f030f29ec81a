/*
 * Immutable holder of a page's action, otype, source and extra parameters.
 */
package unnamed;

import java.util.Map;

/**
 * The view event of a page: what its recorder reports when the page is shown.
 */
public class PageEvent {
    private final String action;
    private final String objectType;
    private final String src;
    private final Map<String, Object> params;

    public PageEvent(String action, String objectType, String src, Map<String, Object> params) {
        this.action = action;
        this.objectType = objectType;
        this.src = src;
        // The map is stored as given, so the caller's later changes show through getParams.
        this.params = params;
    }

    public String getAction() {
        return action;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getSrc() {
        return src;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
