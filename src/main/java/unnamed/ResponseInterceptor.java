/*
 * Sits in an OkHttp chain, reads each body once as text, and rebuilds the response with either
 * that same text or the unwrapped data, keeping the original content type.
 */
package unnamed;

import com.izuiyou.network.ClientErrorException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unwraps the API's answer envelope {"ret": 1, "data": ...}: the body passed on is "data" ({} when
 * absent). Any other "ret" fails the call with a {@link ClientErrorException} carrying "ret",
 * "msg" and "data". Bodies that are not such an envelope pass unchanged.
 */
public class ResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        if (body == null) {
            return response;
        }
        MediaType type = body.contentType();
        // string() consumes the body, so every return path below must attach a new body built from
        // text.
        String text = body.string();
        JSONObject envelope;
        try {
            envelope = new JSONObject(text);
        } catch (JSONException e) {
            envelope = null;
        }
        // Text that is not JSON, a JSON array, or an object without ret passes through as it came.
        if (envelope == null || !envelope.has("ret")) {
            return response.newBuilder().body(ResponseBody.create(type, text)).build();
        }
        // Only object-valued data goes to the error; array or string data gives null there.
        JSONObject data = envelope.optJSONObject("data");
        int ret = envelope.optInt("ret");
        if (ret != 1) {
            throw new ClientErrorException(ret, envelope.optString("msg"), data);
        }
        Object payload = envelope.opt("data");
        // Array data passes on as its own text, so data [1,2] gives [1,2]; a JSON null or missing
        // data gives {}.
        String unwrapped = payload == null || payload == JSONObject.NULL ? "{}" : payload.toString();
        return response.newBuilder().body(ResponseBody.create(type, unwrapped)).build();
    }
}
