/*
 * Builds a new map on every call, so callers get a snapshot.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current host to IP table of the smart DNS host groups: each host with the IP it is served
 * from now.
 */
public class NetworkConfig {
    private static final NetworkConfig instance = new NetworkConfig();

    public static NetworkConfig getInstance() {
        return instance;
    }

    public Map<String, String> getMappings() {
        SmartDnsManager dns = SmartDnsManager.getInstance();
        Map<String, String> mappings = new HashMap<>();
        // Video, image and API hosts are added in that order, so for a host in several groups the
        // API group's IP wins.
        addAll(mappings, dns.getVideoHosts());
        addAll(mappings, dns.getImgHosts());
        addAll(mappings, dns.getApiHosts());
        return mappings;
    }

    private static void addAll(Map<String, String> mappings, List<SmartDnsManager.HostEntry> hosts) {
        for (SmartDnsManager.HostEntry entry : hosts) {
            String ip = entry.getFirstIp();
            // Hosts with no first IP are left out rather than mapped to an empty string.
            if (!TextUtils.isEmpty(ip)) {
                mappings.put(entry.getHost(), ip);
            }
        }
    }
}
