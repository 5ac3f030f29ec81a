/*
 * Reads the JVM system properties http.proxyHost and http.proxyPort into a host and port, or
 * returns null when no host is set.
 */
package unnamed;

import android.text.TextUtils;

/**
 * The system HTTP proxy, if one is set.
 */
public class ProxyUtils {

    public static class ProxyInfo {
        public String host;
        public int port;
    }

    public static ProxyInfo getProxy() {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        ProxyInfo info = new ProxyInfo();
        info.host = host;
        try {
            // A missing or non-numeric port falls back to 80; for example, an unset port or "abc"
            // both give 80.
            info.port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
            info.port = 80;
        }
        return info;
    }
}
