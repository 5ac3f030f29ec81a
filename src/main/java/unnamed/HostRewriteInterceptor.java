/*
 * Replaces a request's host with the one returned by a HostMapper, keeping the rest of the URL and
 * the request unchanged. Without a mapper, an empty result, the same name or any exception, the
 * original request is sent as is.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>
 * 用于domain alias的拦截器
 */
public class HostRewriteInterceptor implements Interceptor {

    /**
     * May be null, in which case every host maps to itself and no rewrite happens.
     */
    private HostMapper mapper;

    public HostRewriteInterceptor(HostMapper mapper) {
        this.mapper = mapper;
    }

    public interface HostMapper {
        String mapHost(String host);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();

        String host = url.host();
        Request rewrite = null;

        if (host != null) {
            try {
                HttpUrl.Builder urlBuilder = url.newBuilder();
                String newHost = rewriteHost(host);
                // The comparison ignores case, so mapping "API.x" to "api.x" does not build a new
                // request.
                if (!TextUtils.isEmpty(newHost) && host.compareToIgnoreCase(newHost) != 0) {
                    urlBuilder.host(newHost);
                    Request.Builder builder = request.newBuilder();
                    builder.url(urlBuilder.build());
                    rewrite = builder.build();
                }
            } catch (Exception e) { // ignore
            }
        }

        if (rewrite == null) {
            return chain.proceed(request);
        } else {
            return chain.proceed(rewrite);
        }
    }

    private String rewriteHost(String host) {
        if (mapper != null) {
            return mapper.mapHost(host);
        }
        return host;
    }
}
