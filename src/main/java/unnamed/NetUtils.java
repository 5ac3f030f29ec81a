/*
 * Shape check only, for telling a host name from an address.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * Network string helpers.
 */
public class NetUtils {
    private static final Pattern IPV4 = Pattern.compile("^(\\d{1,3})(\\.\\d{1,3}){3}$");

    /**
     * An IPv4 literal, or anything with a ':' (an IPv6 literal).
     */
    public static boolean isIpAddress(String host) {
        return host != null && (IPV4.matcher(host).matches() || host.contains(":"));
    }
}
