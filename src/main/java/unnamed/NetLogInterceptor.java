/*
 * Wraps each call in a log line and a RequestStatBuilder record. A failure to get any response is
 * reported as error -3 with the exception message and then rethrown. A response is reported with
 * its code, declared length and media type, and returned unchanged.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request under a tag and reports its timing and result through
 * {@link RequestStatBuilder}: the HTTP code and length, or error type -3 when no connection was
 * made.
 */
public class NetLogInterceptor implements Interceptor {
    private final String tag;

    private NetLogInterceptor(String tag) {
        this.tag = tag;
    }

    public static NetLogInterceptor create(String tag) {
        return new NetLogInterceptor(tag);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        SocialLogger.log(tag, request.method() + " " + request.url());
        RequestStatBuilder stat = RequestStatBuilder.create(request.url().toString(), request.url().host(),
                request.method(), false);
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // String.valueOf turns a null message into "null". The error is rethrown so the caller
            // still fails as before.
            stat.setError(-3, String.valueOf(e.getMessage())).report();
            throw e;
        }
        // The body is not read, so the length is the declared one; OkHttp gives -1 when it is
        // unknown.
        stat.setResult(response.code(), response.body() == null ? 0 : response.body().contentLength())
                .setMediaType(response.body() == null ? null : response.body().contentType())
                .report();
        return response;
    }
}
