/*
 * Holds only the string constant apiName that names this API.
 */
package unnamed;

public class CloseWindowApi {
    public static final String apiName = "closeWindow";
}
