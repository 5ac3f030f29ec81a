/*
 * Rewrites every outgoing request before it reaches the network. The URL is rebuilt with a scheme
 * and default port chosen from the settings, and the ZYP and User-Agent headers are set. POST
 * bodies that are untyped, text/plain or JSON are parsed as a JSON object, extended by the
 * settings, and re-sent either as plain JSON or, in encryption mode 2, as AES bytes.
 * EncryptionSettings is queried on every call, so changes to it apply from the next request
 * onward.
 */
package unnamed;

import android.text.TextUtils;

import com.izuiyou.network.NetCrypto;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * <p>
 * Rewrites the request URL scheme and port, adds common headers, and signs or
 * encrypts JSON POST bodies.
 */
public class EncryptingInterceptor implements Interceptor {


    /**
     * Callback supplying per-request values; enrichParams mutates the parsed body object in place
     * before it is serialised.
     */
    public interface EncryptionSettings {
        boolean shouldForceHttps();

        long getMid();

        int getEncryptionMode();

        void enrichParams(JSONObject params);
    }

    /**
     * Hosts that keep an https scheme without the global force flag; matching is exact and
     * case-sensitive.
     */
    private static final List<String> HTTPS_HOSTS = Arrays.asList("api.weibo.com", "api.weixin.qq.com", "graph.qq.com");

    public static boolean isHttpsHost(String host) {
        return HTTPS_HOSTS.contains(host);
    }

    private EncryptionSettings settings;

    public EncryptingInterceptor(EncryptionSettings settings) {
        this.settings = settings;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String scheme = url.scheme();
        String host = url.host();

        HttpUrl.Builder newUrlBuilder = new HttpUrl.Builder();
        // Example: https on a listed host with force off stays https; any other https host with
        // force off is rebuilt as http; with force on every request becomes https.
        boolean forceHttps = ("https".equals(scheme) && isHttpsHost(host)) || settings.shouldForceHttps();
        // The port is always set to 443 or 80, so any explicit port in the original URL is
        // dropped.
        newUrlBuilder.scheme(forceHttps ? "https" : "http")
                .host(url.host())
                .port(forceHttps ? 443 : 80)
                .encodedUsername(url.encodedUsername())
                .encodedPassword(url.encodedPassword())
                .encodedPath(url.encodedPath())
                .encodedQuery(url.encodedQuery())
                .encodedFragment(url.encodedFragment());

        HttpUrl newUrl = newUrlBuilder.build();
        Request.Builder requestBuilder = request.newBuilder();

        // header() replaces any existing ZYP value, e.g. mid 42 gives "mid=42".
        requestBuilder.header("ZYP", "mid=" + settings.getMid());
        // Add the default User-Agent when the request has none
        if (TextUtils.isEmpty(request.header("User-Agent"))) {
            requestBuilder.header("User-Agent", DeviceInfoProvider.getInstance().getUserAgent());
        }
        // Set first so non-POST and untouched POST requests still use the rebuilt URL; the
        // branches below may replace it again.
        requestBuilder.url(newUrl);

        String verb = request.method();

        if (verb.equalsIgnoreCase("post")) {
            RequestBody originalBody = request.body();
            if (originalBody == null) {
                // A POST without a body proceeds with only the URL and header changes.
                return chain.proceed(requestBuilder.build());
            }

            MediaType mediaType = originalBody.contentType();
            // The substring test also matches values with parameters such as "application/json;
            // charset=utf-8"; other types, such as form bodies, keep their original body.
            if (mediaType == null || mediaType.toString().contains("text/plain") || mediaType.toString().contains("application/json")) {
                Buffer buffer = new Buffer();
                // The whole body is copied into memory and decoded as UTF-8 to be parsed.
                originalBody.writeTo(buffer);
                String jsonString = buffer.readUtf8();
                buffer.close();
                try {
                    JSONObject root;
                    // An empty body becomes {} so enrichParams always receives an object.
                    if (TextUtils.isEmpty(jsonString)) {
                        root = new JSONObject();
                    } else {
                        root = new JSONObject(jsonString);
                    }
                    settings.enrichParams(root);

                    byte[] data = root.toString().getBytes(Charset.forName("UTF-8"));
                    // In every mode except 2 the body is re-sent as application/json, even if it
                    // arrived as text/plain or untyped.
                    if (settings.getEncryptionMode() != 2) {
                        requestBuilder.url(NetCrypto.f(newUrl.toString(), data))
                                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data));
                    } else {
                        // Holds the full URL string, so the exclusion check below sees host, path
                        // and query.
                        String pathWithQuery = newUrl.toString();
                        if (isExcludedPath(pathWithQuery)) {
                            requestBuilder.url(NetCrypto.f(newUrl.toString(), data))
                                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data));
                        } else {
                            // The encoded bytes are both passed to NetCrypto.e with the URL and
                            // used as the application/xcp body, alongside the protocol-key header.
                            byte[] encodeData = NetCrypto.encodeAES(data);
                            requestBuilder.url(NetCrypto.e(newUrl.toString(), encodeData))
                                    .header("X-Xc-Proto-Req", NetCrypto.getProtocolKey())
                                    .post(RequestBody.create(MediaType.parse("application/xcp"), encodeData));
                        }
                    }

                    // Only set when parsing succeeded; on a JSONException this header is absent.
                    requestBuilder.header("Request-Type", "text/json");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return chain.proceed(requestBuilder.build());
    }

    /**
     * Whether the URL is one whose body is sent as plain JSON instead of being encrypted.
     */
    private boolean isExcludedPath(String path) {
        // Matching is a substring test on the full URL, so "/recapi" anywhere, including in the
        // query, excludes encryption.
        if (path == null) return false;
        return path.contains("/recapi") ||
                path.contains("/topic/create_v2");
    }
}
