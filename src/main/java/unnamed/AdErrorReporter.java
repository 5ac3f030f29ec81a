/*
 * Sends ad failure reports to AdActionReporter in one of two formats, chosen by the mode given at
 * construction. report() dispatches on that mode: 1 goes to reportFailure, 2 goes to
 * reportFailureV2, and any other value, including the field's default 0, sends nothing. Both
 * builders fill the same keys and differ only in the c_type and mode values they write.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class AdErrorReporter implements AdReporter {
    private int mode = 0;

    public AdErrorReporter(int mode) {
        this.mode = mode;
    }

    @Override
    public void report(String slot, int errorCode, String errMsg, String logId) {
        if (mode == 1) {
            reportFailure(slot, errorCode, errMsg, logId);
        } else if (mode == 2) {
            reportFailureV2(slot, errorCode, errMsg, logId);
        }
    }

    public void reportFailure(String codeId, int errorCode, String msg, String logId) {
        JSONObject params = new JSONObject();
        try {
            params.put("code", errorCode);
            params.put("message", msg);
            // The slot id is written twice, once as code_id and once as adslot.
            params.put("code_id", codeId);
            params.put("c_type", 20);
            // mode
            params.put("mode", 1);
            // adslot
            params.put("adslot", codeId);
            // log_id
            params.put("logid", logId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException is only printed, so the object is still posted with whatever keys were
        // put before the failure.
        AdActionReporter.getInstance().post(params);
    }

    public void reportFailureV2(String codeId, int errorCode, String msg, String logId) {
        JSONObject params = new JSONObject();
        try {
            params.put("code", errorCode);
            params.put("message", msg);
            params.put("code_id", codeId);
            params.put("c_type", 21);
            // mode
            params.put("mode", 2);
            // adslot
            params.put("adslot", codeId);
            // log_id
            params.put("logid", logId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdActionReporter.getInstance().post(params);
    }


}
