/*
 * Holds only the string constant apiName that names this API.
 */
package unnamed;

public class NetworkTestInfoApi {
    public static final String apiName = "networkTestInfo";
}
