/*
 * Singleton that keeps the application context and a server list, and answers host lookups from
 * SmartDnsManager's resolved cache.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP DNS: the DNS servers the smart DNS config names, and the IP each host was resolved to.
 */
public class HttpDnsManager {
    private static final HttpDnsManager instance = new HttpDnsManager();
    /**
     * Volatile, and replaced whole by a fresh copy, so a reader sees either the old list or the
     * new one. setServers(null) throws NullPointerException.
     */
    private volatile List<String> servers = new ArrayList<>();
    private Context context;

    public static HttpDnsManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept in place of the context passed in.
        this.context = context.getApplicationContext();
    }

    public void setServers(List<String> servers) {
        this.servers = new ArrayList<>(servers);
    }

    /**
     * The IP that smart DNS last resolved the host to; null when it resolved none.
     */
    public String getIpByHost(String host) {
        return host == null ? null : SmartDnsManager.getInstance().getResolvedCache().get(host);
    }
}
