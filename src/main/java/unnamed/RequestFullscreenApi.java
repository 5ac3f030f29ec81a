/*
 * Holds only the string constant apiName that names this API.
 */
package unnamed;

public class RequestFullscreenApi {
    public static final String apiName = "requestFullscreen";
}
