package unnamed;

import android.text.TextUtils;

import java.io.IOException;

/**
 * <p>
 * 用于domain alias的拦截器
 */
public class HostRewriteInterceptor implements Interceptor {

    private HostMapper mapper;

    public HostRewriteInterceptor(HostMapper mapper) {
        this.mapper = mapper;
    }

    public interface HostMapper {
        String mapHost(String host);
    }

    @Override
    public HttpResponse intercept(Chain chain) throws IOException {
        Request request = chain.tS();
        HttpUrl url = request.aQL();

        String host = url.wU();
        Request rewrite = null;

        if (host != null) {
            try {
                HttpUrl.Builder urlBuilder = url.aRL();
                String newHost = rewriteHost(host);
                if (!TextUtils.isEmpty(newHost) && host.compareToIgnoreCase(newHost) != 0) {
                    urlBuilder.pb(newHost);
                    Request.Builder builder = request.aSu();
                    builder.url(urlBuilder.aRO());
                    rewrite = builder.aSz();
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
