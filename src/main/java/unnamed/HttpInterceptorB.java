/*
 * Times each request through the rest of the chain, then passes scheme, host, path, elapsed
 * milliseconds and protocol name to SmartDnsManager.recordSample.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Hands each answered request's round trip to the smart DNS sampling.
 */
public class HttpInterceptorB implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        // If proceed throws, no sample is recorded and the exception passes on.
        Response response = chain.proceed(request);
        SmartDnsManager.getInstance().recordSample(request.url().scheme(), request.url().host(),
                request.url().encodedPath(), System.currentTimeMillis() - start, response.protocol().toString());
        return response;
    }
}
