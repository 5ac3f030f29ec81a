/*
 * Holds only the string constant apiName that names this API.
 */
package unnamed;

public class OpenLiveGiftListApi {
    public static final String apiName = "openLiveGiftList";
}
