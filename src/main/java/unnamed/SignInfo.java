package unnamed;

/**
 * Holds a single sign text value.
 */
public class SignInfo {

    public String sign;

    public SignInfo(String sign) {
        this.sign = sign;
    }

}
