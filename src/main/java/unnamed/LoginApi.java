/*
 * Holds only the string constant apiName that names this API.
 */
package unnamed;

public class LoginApi {
    public static final String apiName = "login";
}
