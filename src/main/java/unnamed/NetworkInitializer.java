/*
 * Builds the OkHttp configuration and initializes the two API clients with it. init stores the
 * application and builds one builder. It passes that builder, with one HttpDnsModifier, to both
 * HttpApi (http base URL) and ApiClient (https base URL), and also to the analytics SDK when
 * enabled. Only the main process then registers the network monitor. buildHttpConfig returns a new
 * builder on each call, while the encryption settings object is one static instance shared by
 * every chain.
 */
package unnamed;

import android.app.Application;

import com.izuiyou.network.receiver.NetworkMonitor;

import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import okhttp3.OkHttpClient;

/**
 * 网络请求初始化
 */
public class NetworkInitializer {
    /**
     * Values are read at call time, so changes in app config or the signed-in account apply to
     * later requests without rebuilding the client; the encryption mode is fixed at 2.
     */
    private static EncryptingInterceptor.EncryptionSettings httpCallback = new EncryptingInterceptor.EncryptionSettings() {

        @Override
        public boolean shouldForceHttps() {
            return AppConfigManager.getInstance().isHttpsEnabled();
        }

        @Override
        public void enrichParams(JSONObject json) {
            UrlUtils.appendCommonParams(json);
        }

        @Override
        public long getMid() {
            return AccountManager.getAccount().getMid();
        }

        @Override
        public int getEncryptionMode() {
            return 2;
        }

    };

    public static void init(Application application, boolean isMainProcess) {
        AppContext.setApplication(application);
        //init network
        OkHttpClient.Builder builder = buildHttpConfig();
        HttpDnsModifier httpDModifier = new HttpDnsModifier();
        HttpApi.init("http://" + UrlUtils.getApiHost(), builder, httpDModifier);
        if (ServerConfig.getInstance().isAnalyticsEnabled()) {
            AnalyticsSdk.setHttpClient(builder);
        }
        ApiClient.init("https://" + UrlUtils.getApiHost(), builder, httpDModifier);

        if (!isMainProcess) {
            return;
        }

        NetworkMonitor.register(application);
    }

    /**
     * Interceptors run in the order added: logging, host rewrite, the B and C interceptors,
     * encryption, traffic, response; the analytics SDK then configures the builder further.
     */
    public static OkHttpClient.Builder buildHttpConfig() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(NetLogInterceptor.create("Network"));
        builder.addInterceptor(new HostRewriteInterceptor(UrlUtils.getHostMap()));
        builder.addInterceptor(new HttpInterceptorB());
        builder.addInterceptor(new HttpInterceptorC());
        builder.addInterceptor(new EncryptingInterceptor(getHttpCallback()));
        builder.addInterceptor(TrafficInterceptor.getInstance());
        builder.addInterceptor(new ResponseInterceptor());
        AnalyticsSdk.configureClient(builder);

        //init https
        SniSocketFactory factory = new SniSocketFactory(new SniSocketFactory.HostMappingSource() {
            @Override
            public Map<String, String> getMappings() {
                // Supplies the smart DNS resolved cache as the socket factory's host mappings.
                return SmartDnsManager.getInstance().getResolvedCache();
            }
        });
        builder.hostnameVerifier(new AllowAllHostnameVerifier());
        // If this throws, the error is only printed and the builder keeps no custom socket
        // factory.
        try {
            builder.sslSocketFactory(factory, SniSocketFactory.getDefaultTrustManager());
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        // With the proxy flag off, any system proxy is bypassed.
        if (!ServerConfig.getInstance().isProxyEnabled()) {
            builder.proxy(Proxy.NO_PROXY);
        }

        // Timeouts: 10 s connect, 15 s read and 15 s write.
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        return builder;
    }


    public static EncryptingInterceptor.EncryptionSettings getHttpCallback() {
        return httpCallback;
    }
}
