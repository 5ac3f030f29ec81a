/*
 * Holds only the string constant apiName that names this API.
 */
package unnamed;

public class BindAliPayApi {
    public static final String apiName = "bindAliPay";
}
