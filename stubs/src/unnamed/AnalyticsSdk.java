/* Stand-in for the analytics SDK (not served): keeps its settings; no event is collected or sent. */
package unnamed;

import android.app.Application;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * The analytics SDK. init takes the device id and app version; registerTypeToken names a payload
 * type the SDK serializes; setHttpClient gives it the app's HTTP setup; configureClient lets it add
 * its own settings to the app's HTTP client (the stand-in adds none).
 */
public class AnalyticsSdk {
    private static Application application;
    private static String deviceId;
    private static String appVersion;
    private static boolean debug;
    private static boolean logEnabled;
    private static OkHttpClient.Builder httpClient;
    private static final List<TypeToken<?>> typeTokens = new ArrayList<>();

    public static void init(Application application, String deviceId, boolean debug, boolean logEnabled,
                            String appVersion) {
        AnalyticsSdk.application = application;
        AnalyticsSdk.deviceId = deviceId;
        AnalyticsSdk.debug = debug;
        AnalyticsSdk.logEnabled = logEnabled;
        AnalyticsSdk.appVersion = appVersion;
    }

    public static synchronized void registerTypeToken(TypeToken<?> typeToken) {
        typeTokens.add(typeToken);
    }

    public static void setHttpClient(OkHttpClient.Builder builder) {
        httpClient = builder;
    }

    public static void configureClient(OkHttpClient.Builder builder) {
    }
}
