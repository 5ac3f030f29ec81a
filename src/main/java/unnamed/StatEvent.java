/*
 * Mutable record for one stat event, filled in by EventTracker and EventIdFiller and rendered as
 * JSON for trace logs.
 */
package unnamed;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class StatEvent {
    String action;
    String objectType;
    /**
     * -1 marks an unset id, which is left out of the stored record; objectId uses 0 for the same
     * purpose.
     */
    long id = -1;
    long objectId;
    String src;
    Map<String, Object> params;
    String logId;

    String toJson() {
        try {
            JSONObject stat = new JSONObject();
            stat.put("action", action);
            stat.put("otype", objectType);
            stat.put("src", src);

            stat.put("data", params);

            return stat.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "ERROR!!JSONException" + e.getMessage();
        }
    }
}
