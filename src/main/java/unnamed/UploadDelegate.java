/*
 * Host-supplied uploader that StatManager calls to send batches, read page info, report foreground
 * changes and decide on retries.
 */
package unnamed;

import org.json.JSONObject;

public interface UploadDelegate {
    void upload(JSONObject eventData, UploadCallback callback);

    PageInfo getPageInfo();

    void onForeground(boolean isForeground);

    boolean shouldRetry();
}
