/*
 * init stores the endpoint and builds the shared OkHttp client from the builder; a later init
 * replaces both.
 */
package unnamed;

import okhttp3.OkHttpClient;

/**
 * The plain-HTTP API client: the endpoint and OkHttp client for requests made outside Retrofit.
 */
public class HttpApi {
    private static String endpoint;
    private static OkHttpClient client;

    public static void init(String defaultEndpoint, OkHttpClient.Builder builder, ApiCallback callback) {
        endpoint = defaultEndpoint;
        client = builder.build();
    }
}
