/*
 * Adds up the declared body lengths of the requests sent and the responses received through the
 * clients it is installed on. A single shared instance holds both totals.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Counts the bytes of request and response bodies the API clients move.
 */
public class TrafficInterceptor implements Interceptor {
    private static final TrafficInterceptor instance = new TrafficInterceptor();
    private final AtomicLong sentBytes = new AtomicLong();
    private final AtomicLong receivedBytes = new AtomicLong();

    public static TrafficInterceptor getInstance() {
        return instance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Only a known, positive length counts; a body with an unknown length of -1 is skipped and
        // adds nothing.
        if (request.body() != null && request.body().contentLength() > 0) {
            sentBytes.addAndGet(request.body().contentLength());
        }
        Response response = chain.proceed(request);
        // The response is counted before its body is read, from the length its headers declare.
        if (response.body() != null && response.body().contentLength() > 0) {
            receivedBytes.addAndGet(response.body().contentLength());
        }
        return response;
    }
}
