/*
 * After each answered request, logs the URL, host, status code and message to the smart DNS log. A
 * request that throws is not logged here.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Writes each request's HTTP answer into the smart DNS debug log.
 */
public class HttpInterceptorC implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        SmartDnsManager.getInstance().appendLog(request.url().toString(), request.url().host(),
                String.valueOf(response.code()), response.message());
        return response;
    }
}
