/*
 * Holds only the string constant apiName that names this API.
 */
package unnamed;

public class GetDeviceInfoApi {
    public static final String apiName = "getDeviceInfo";
}
