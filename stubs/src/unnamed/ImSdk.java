/* Stand-in for the instant-messaging SDK (not served): keeps the context and HTTP client; no connection is opened. */
package unnamed;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * The IM SDK, given the app's HTTP client to talk to its server.
 */
public class ImSdk {
    private static Context context;
    private static OkHttpClient httpClient;

    public static void init(Context context, OkHttpClient httpClient) {
        ImSdk.context = context.getApplicationContext();
        ImSdk.httpClient = httpClient;
    }
}
