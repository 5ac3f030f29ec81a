/*
 * Builds one shared Gson at class load with adapters for JSONObject and JSONArray, plus string
 * helpers around it. Reading walks Gson's token stream and rebuilds org.json trees through
 * readValue, readObject and readArray. Writing walks an org.json tree through writeValue,
 * writeObject and writeArray, and hands any value that is not org.json back to the shared gson.
 * The two directions recurse into each other for nested objects and arrays.
 */
package com.izuiyou.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Gson, which also reads and writes org.json objects, so API services can take and
 * return {@link JSONObject} and {@link JSONArray}.
 */
public class GSON {
    public static final Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        // nullSafe makes a JSON null read as a null field and a null field write as null, so the
        // adapters themselves never receive null.
        builder.registerTypeAdapter(JSONObject.class, new JsonObjectAdapter().nullSafe());
        builder.registerTypeAdapter(JSONArray.class, new JsonArrayAdapter().nullSafe());
        gson = builder.create();
    }

    public static String toJson(Object target) {
        return gson.toJson(target);
    }

    public static <T> T fromJson(String json, Class<T> clz) {
        return gson.fromJson(json, clz);
    }

    /**
     * Null for text that is not a JSON object.
     */
    public static JSONObject parseJsonObject(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty array for text that is not a JSON array.
     */
    public static JSONArray parseJsonArray(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static JSONObject toJsonObject(Object o) {
        // Round-trips through a JSON string. Anything that does not serialize to an object, such
        // as null (written as "null") or a list, comes back as null.
        return parseJsonObject(toJson(o));
    }

    private static Object readValue(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BEGIN_OBJECT:
                return readObject(in);
            case BEGIN_ARRAY:
                return readArray(in);
            case STRING:
                return in.nextString();
            case BOOLEAN:
                return in.nextBoolean();
            case NUMBER:
                // Numbers are read as text so the type can be chosen from their spelling. "1.5" or
                // "2e3" become Double, "42" becomes Integer, and "3000000000" becomes Long because
                // it is beyond int range. An integer spelling beyond long range throws
                // NumberFormatException from parseLong.
                String number = in.nextString();
                if (number.contains(".") || number.contains("e") || number.contains("E")) {
                    return Double.parseDouble(number);
                }
                long value = Long.parseLong(number);
                if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                    return (int) value;
                }
                return value;
            default:
                // A JSON null is kept as JSONObject.NULL because putting plain null into a
                // JSONObject removes the key instead of storing it.
                in.nextNull();
                return JSONObject.NULL;
        }
    }

    private static JSONObject readObject(JsonReader in) throws IOException {
        JSONObject object = new JSONObject();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            try {
                object.put(name, readValue(in));
            } catch (JSONException e) {
                // put can reject a value with JSONException. It is rethrown as IOException, the
                // exception TypeAdapter.read declares.
                throw new IOException(e);
            }
        }
        in.endObject();
        return object;
    }

    private static JSONArray readArray(JsonReader in) throws IOException {
        JSONArray array = new JSONArray();
        in.beginArray();
        while (in.hasNext()) {
            array.put(readValue(in));
        }
        in.endArray();
        return array;
    }

    /**
     * org.json values are written as they are; any other object, such as a bean put into a
     * JSONArray, is written through Gson.
     */
    private static void writeValue(JsonWriter out, Object value) throws IOException {
        // JSONObject.NULL is tested before the instanceof chain so it is written as null rather
        // than falling through to Gson.
        if (value == null || value == JSONObject.NULL) {
            out.nullValue();
        } else if (value instanceof JSONObject) {
            writeObject(out, (JSONObject) value);
        } else if (value instanceof JSONArray) {
            writeArray(out, (JSONArray) value);
        } else if (value instanceof Boolean) {
            out.value((Boolean) value);
        } else if (value instanceof Number) {
            out.value((Number) value);
        } else if (value instanceof CharSequence) {
            out.value(value.toString());
        } else {
            // Uses the runtime class, so a bean inside a JSONArray is written with its own fields.
            gson.toJson(value, value.getClass(), out);
        }
    }

    private static void writeObject(JsonWriter out, JSONObject object) throws IOException {
        out.beginObject();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            out.name(key);
            // opt does not throw, so every key is written.
            writeValue(out, object.opt(key));
        }
        out.endObject();
    }

    private static void writeArray(JsonWriter out, JSONArray array) throws IOException {
        out.beginArray();
        for (int i = 0; i < array.length(); i++) {
            writeValue(out, array.opt(i));
        }
        out.endArray();
    }

    private static class JsonObjectAdapter extends TypeAdapter<JSONObject> {
        @Override
        public void write(JsonWriter out, JSONObject value) throws IOException {
            writeObject(out, value);
        }

        @Override
        public JSONObject read(JsonReader in) throws IOException {
            return readObject(in);
        }
    }

    private static class JsonArrayAdapter extends TypeAdapter<JSONArray> {
        @Override
        public void write(JsonWriter out, JSONArray value) throws IOException {
            writeArray(out, value);
        }

        @Override
        public JSONArray read(JsonReader in) throws IOException {
            return readArray(in);
        }
    }
}
