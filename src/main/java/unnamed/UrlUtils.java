/*
 * Holds the app's hosts and request helpers in static state. The API host comes from a system
 * property, while the in-app and share domains can be replaced at run time through setters. A host
 * mapper swaps host names for resolved IPs. URL helpers check the scheme or fill the "$$"
 * placeholder, and appendCommonParams adds the fields every API request carries.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosts the app talks to and the common parameters of its API requests. The API host is a
 * setting: the system property "zyspeed.api_host" when set, else the production host.
 */
public class UrlUtils {
    private static final String DEFAULT_API_HOST = "api.host.example";
    /**
     * Volatile, so a domain set by setInappDomain on one thread is seen by resolve on another.
     */
    private static volatile String inappDomain = "h5.host.example";
    private static volatile String shareDomain = "share.host.example";

    /**
     * Maps a host to the IP that the smart DNS host groups give it, while HTTP DNS is enabled and
     * the host is not blacklisted; otherwise the host stays.
     */
    private static final HostRewriteInterceptor.HostMapper hostMapper = new HostRewriteInterceptor.HostMapper() {
        @Override
        public String mapHost(String host) {
            SmartDnsManager dns = SmartDnsManager.getInstance();
            // Both checks come before resolving, so a disabled switch or a blacklisted host never
            // reaches resolveIp.
            if (!AppConfigManager.getInstance().isHttpDnsEnabled() || dns.isBlacklisted(host)) {
                return host;
            }
            String ip = dns.resolveIp(host);
            // A null or empty answer keeps the original host name.
            return TextUtils.isEmpty(ip) ? host : ip;
        }
    };

    public static String getApiHost() {
        String host = System.getProperty("zyspeed.api_host");
        // The property is read on every call, so a value set later applies to the next address
        // built.
        return TextUtils.isEmpty(host) ? DEFAULT_API_HOST : host;
    }

    /**
     * The full address of an API path ("/relation/videos_likeinfo"), for requests made without a
     * service interface.
     */
    public static String apiUrl(String path) {
        // Always https; the path must begin with a slash, as in the example.
        return "https://" + getApiHost() + path;
    }

    public static HostRewriteInterceptor.HostMapper getHostMap() {
        return hostMapper;
    }

    public static boolean isUrl(String text) {
        return !TextUtils.isEmpty(text) && (text.startsWith("http://") || text.startsWith("https://"));
    }

    /**
     * The URL with its "$$" host placeholder replaced by the in-app domain
     * ("https://$$/help/rule.html" -> "https://h5.host.example/help/rule.html").
     */
    public static String resolve(String url) {
        // Every "$$" is replaced, not just the first, and a null URL stays null.
        return url == null ? null : url.replace("$$", inappDomain);
    }

    /**
     * The same as resolve.
     */
    public static String fillHost(String url) {
        return resolve(url);
    }

    public static void setInappDomain(String domain) {
        inappDomain = domain;
    }

    public static void setShareDomain(String domain) {
        shareDomain = domain;
    }

    public static String getShareDomain() {
        return shareDomain;
    }

    /**
     * Adds the device, app and member fields every API request carries, unless already set.
     */
    public static void appendCommonParams(JSONObject params) {
        try {
            // putOpt puts nothing for a null value, so a field that is already present keeps its
            // value.
            params.putOpt("h_did", params.has("h_did") ? null : DeviceIdManager.getInstance().getDeviceId2());
            params.putOpt("h_m", params.has("h_m") ? null : AccountManager.getAccount().getMid());
            params.putOpt("h_ch", params.has("h_ch") ? null : ChannelProvider.getInstance().getChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
