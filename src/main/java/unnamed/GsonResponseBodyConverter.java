/*
 * Reads a response body as one JSON value of type T using a Gson type adapter. Retrofit passes the
 * body as an untyped object to convert, which casts it and parses. The whole document must be
 * consumed, and the body is closed after parsing succeeds or fails.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Converter that reads an instance of type T from a JSON response body using Gson.
 */
final class GsonResponseBodyConverter<T> implements Converter {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    @Override
    public Object convert(Object o) throws IOException {
        return fromResponseBody((ResponseBody) o);
    }

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public T fromResponseBody(ResponseBody responseBody) throws IOException {
        // A declared length of zero yields null without parsing; an unknown length, reported as
        // -1, is still parsed.
        if (responseBody.contentLength() == 0) return null;
        JsonReader jsonReader = gson.newJsonReader(responseBody.charStream());
        try {
            T result = adapter.read(jsonReader);
            // Trailing content after the first value, e.g. "{}{}", raises an error instead of
            // being ignored.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // Runs on success and failure alike, releasing the connection.
            responseBody.close();
        }
    }
}
