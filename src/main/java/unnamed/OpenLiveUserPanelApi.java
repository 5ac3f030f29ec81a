/*
 * Holds only the string constant apiName that names this API.
 */
package unnamed;

public class OpenLiveUserPanelApi {
    public static final String apiName = "openLiveUserPanel";
}
