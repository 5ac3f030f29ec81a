/*
 * Layers TLS over an existing socket by opening a new SSL socket to the same address with SNI set.
 * When the connection was made to an IP, the hostname used for SNI and verification is looked up
 * by reverse mapping in HostMappingSource and then NetworkConfig. Only TLS protocols are enabled,
 * the handshake runs when the session is read, and the default hostname verifier must accept the
 * name or the socket is closed. The other createSocket overloads return null, so only the layering
 * form is usable.
 */
package unnamed;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL socket factory that sets the SNI hostname on platform sockets,
 * mapping IP hosts back to their aliased domain names.
 */

public class SniSocketFactory extends SSLSocketFactory {
    /**
     * Each map goes from a domain name (key) to the address it resolves to (value); lookups search
     * by value.
     */
    public interface HostMappingSource {
        Map<String, String> getMappings();
    }

    /**
     * Uses the platform's default verifier, not the one set for any specific connection.
     */
    private final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    private HostMappingSource hostMapper;
    private SSLSessionCache sessionCache;
    public SniSocketFactory(HostMappingSource hostMapper) {
        this.hostMapper = hostMapper;
        try {
            // If the cache cannot be created, the failure is logged and sessionCache stays null.
            sessionCache = new SSLSessionCache(AppContext.getAppContext());
        } catch (Exception e) {
            SocialLogger.w("TLS-SNI", e);
        }
    }

    /**
     * Returns the platform's default X509 trust manager; a null KeyStore selects the system store,
     * and anything other than exactly one X509 manager is an error.
     */
    public static X509TrustManager getDefaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        TrustManager[] trustManagers = tmf.getTrustManagers();
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }
        return (X509TrustManager) trustManagers[0];
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public Socket createSocket(Socket s, String src, int port, boolean close) throws IOException {
        boolean wasIp = NetUtils.isIpAddress(src);
        String alias = resolveAlias(src);
        if (wasIp && !TextUtils.isEmpty(alias)) {
            src = alias;
        }

        // The address is read before the plain socket may be closed; the new SSL socket connects
        // to that address instead of wrapping the given socket.
        InetAddress address = s.getInetAddress();
        if (close) {
            s.close();
        }

        SSLCertificateSocketFactory sslSocketFactory =
                (SSLCertificateSocketFactory) SSLCertificateSocketFactory
                        .getDefault(0, sessionCache);
        SSLSocket ssl;
        try {
            ssl = (SSLSocket) sslSocketFactory.createSocket(address, port);
        } catch (Exception e) {
            throw new IOException(e);
        }

        // Keeps only protocol names starting with "TLS", so SSL versions are never negotiated.
        ssl.setEnabledProtocols(tlsOnly(ssl.getSupportedProtocols()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sslSocketFactory.setHostname(ssl, src);
        } else {
            // Before API 17 the hostname is set by reflection; if the method is missing the
            // failure is ignored and no SNI is sent.
            try {
                Method setHostnameMethod = ssl.getClass().getMethod("setHostname", String.class);
                setHostnameMethod.invoke(ssl, src);
            } catch (Exception ignored) {
            }
        }
        // Reading the session runs the handshake if it has not happened yet.
        SSLSession session = ssl.getSession();

        // Verification uses the aliased name, so the certificate must match the domain rather than
        // the IP.
        if (!hostnameVerifier.verify(src, session)) {
            ssl.close();
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + src + " .  peer host:" + session.getPeerHost());
        }
        return ssl;
    }

    private static String[] tlsOnly(String[] supported) {
        List<String> protocols = new ArrayList<>();
        for (String protocol : supported) {
            if (protocol.startsWith("TLS")) {
                protocols.add(protocol);
            }
        }
        return protocols.toArray(new String[0]);
    }

    /**
     * Returns the first key whose value equals the name ignoring case, checking hostMapper first
     * and NetworkConfig second, or null if neither matches; hostMapper must not be null.
     */
    private String resolveAlias(String name) {
        Map<String, String> mappings = hostMapper
                .getMappings();
        if (mappings != null) {
            for (Map.Entry<String, String> entry : mappings.entrySet()) {
                if (name.equalsIgnoreCase(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }

        mappings = NetworkConfig.getInstance().getMappings();
        if (mappings != null) {
            for (Map.Entry<String, String> entry : mappings.entrySet()) {
                if (name.equalsIgnoreCase(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket() throws IOException {
        return null;
    }
}
