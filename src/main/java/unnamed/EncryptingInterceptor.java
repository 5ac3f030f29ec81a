package unnamed;

import android.text.TextUtils;

import com.izuiyou.network.NetCrypto;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Rewrites the request URL scheme and port, adds common headers, and signs or
 * encrypts JSON POST bodies.
 */
public class EncryptingInterceptor implements Interceptor {


    public interface EncryptionSettings {
        boolean shouldForceHttps();

        long getMid();

        int getEncryptionMode();

        void enrichParams(JSONObject params);
    }

    private static final List<String> HTTPS_HOSTS = Arrays.asList("api.weibo.com", "api.weixin.qq.com", "graph.qq.com");

    public static boolean isHttpsHost(String host) {
        return HTTPS_HOSTS.contains(host);
    }

    private EncryptionSettings settings;

    public EncryptingInterceptor(EncryptionSettings settings) {
        this.settings = settings;
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        Request request = chain.tS();
        HttpUrl url = request.aQL();
        String scheme = url.aRz();
        String host = url.wU();

        HttpUrl.Builder newUrlBuilder = new HttpUrl.Builder();
        boolean forceHttps = ("https".equals(scheme) && isHttpsHost(host)) || settings.shouldForceHttps();
        newUrlBuilder.oW(forceHttps ? "https" : "http")
                .pb(url.wU())
                .ug(forceHttps ? 443 : 80)
                .oY(url.aRB())
                .pa(url.aRC())
                .pc(url.aRE())
                .pd(url.aRH())
                .pe(url.aRJ());

        HttpUrl newUrl = newUrlBuilder.aRO();
        Request.Builder requestBuilder = request.aSu();

        requestBuilder.aX("ZYP", "mid=" + settings.getMid());
        // Add the default User-Agent when the request has none
        if (TextUtils.isEmpty(request.pj("User-Agent"))) {
            requestBuilder.aX("User-Agent", DeviceInfoProvider.getInstance().getUserAgent());
        }
        requestBuilder.url(newUrl);

        String verb = request.aSq();

        if (verb.equalsIgnoreCase("post")) {
            RequestBody originalBody = request.aSs();
            if (originalBody == null) {
                return chain.proceed(requestBuilder.aSz());
            }

            MediaType mediaType = originalBody.contentType();
            if (mediaType == null || mediaType.toString().contains("text/plain") || mediaType.toString().contains("application/json")) {
                Buffer buffer = new Buffer();
                originalBody.writeTo(buffer);
                String jsonString = buffer.aUz();
                buffer.close();
                try {
                    JSONObject root;
                    if (TextUtils.isEmpty(jsonString)) {
                        root = new JSONObject();
                    } else {
                        root = new JSONObject(jsonString);
                    }
                    settings.enrichParams(root);

                    byte[] data = root.toString().getBytes(Charset.forName("UTF-8"));
                    if (settings.getEncryptionMode() != 2) {
                        requestBuilder.pk(NetCrypto.f(newUrl.toString(), data))
                                .a(RequestBody.create(MediaType.pi("application/json; charset=utf-8"), data));
                    } else {
                        String pathWithQuery = newUrl.toString();
                        if (isExcludedPath(pathWithQuery)) {
                            requestBuilder.pk(NetCrypto.f(newUrl.toString(), data))
                                    .a(RequestBody.create(MediaType.pi("application/json; charset=utf-8"), data));
                        } else {
                            byte[] encodeData = NetCrypto.encodeAES(data);
                            requestBuilder.pk(NetCrypto.e(newUrl.toString(), encodeData))
                                    .aX("X-Xc-Proto-Req", NetCrypto.getProtocolKey())
                                    .a(RequestBody.create(MediaType.pi("application/xcp"), encodeData));
                        }
                    }

                    requestBuilder.aX("Request-Type", "text/json");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return chain.proceed(requestBuilder.aSz());
    }

    /**
     * Whether the URL is one whose body is sent as plain JSON instead of being encrypted.
     */
    private boolean isExcludedPath(String path) {
        if (path == null) return false;
        return path.contains("/recapi") ||
                path.contains("/topic/create_v2");
    }
}
