/*
 * On a failed request, moves the host to the next IP in its smart DNS group and logs the URL, the
 * host, -1 and the error text. Successful requests change nothing.
 */
package unnamed;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The API clients' error callback for HTTP DNS: a request that failed moves its host on to the
 * next IP of its smart DNS group, and the failure goes into the smart DNS debug log.
 */
public class HttpDnsModifier implements ApiCallback {

    @Override
    public void onSuccess(Response response) {
        // A host that answered keeps its IP.
    }

    @Override
    public void onError(Request request, Throwable e) {
        String host = request.url().host();
        SmartDnsManager.getInstance().refreshHost(host);
        // -1 fills the status slot because no HTTP answer came back.
        SmartDnsManager.getInstance().appendLog(request.url().toString(), host, "-1", String.valueOf(e));
    }
}
