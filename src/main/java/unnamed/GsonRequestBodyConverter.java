/*
 * Serialises a value to JSON with a Gson type adapter and returns it as a UTF-8 text/plain request
 * body. Retrofit calls convert with the untyped argument, which is cast to T and written through a
 * JsonWriter into an in-memory buffer.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Converter;

/**
 * Converter that writes values of type T as JSON into a text/plain request body using Gson.
 */
final class GsonRequestBodyConverter<T> implements Converter {
    /**
     * text/plain rather than application/json; EncryptingInterceptor accepts both when deciding to
     * rewrite POST bodies.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    @Override
    public Object convert(Object o) throws IOException {
        // Unchecked cast; a value of the wrong type fails inside the adapter's write.
        return toRequestBody((T) o);
    }

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public RequestBody toRequestBody(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the OutputStreamWriter into the buffer; reading before this could miss
        // buffered characters.
        jsonWriter.close();
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
