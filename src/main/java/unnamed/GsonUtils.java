/*
 * Static wrappers that pass every call to a shared GSON helper for converting objects, strings and
 * org.json types; each Alt method makes the same call as its plain twin.
 */
package unnamed;

import com.google.gson.Gson;
import com.izuiyou.json.GSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GsonUtils {
    public static Gson getGson() {
        return GSON.gson;
    }

    public static final String toJson(Object target) {
        return GSON.toJson(target);
    }

    public static final <T> T fromJson(String json, Class<T> clz) {
        return GSON.fromJson(json, clz);
    }

    public static final JSONObject parseJsonObject(String text) {
        return GSON.parseJsonObject(text);
    }

    public static final JSONObject toJsonObject(Object o) {
        return GSON.toJsonObject(o);
    }

    public static final JSONObject toJsonObjectAlt(Object o) {
        return GSON.toJsonObject(o);
    }

    public static final JSONObject parseJsonObjectAlt(String text) {
        return GSON.parseJsonObject(text);
    }

    public static final JSONArray parseJsonArray(String text) {
        return GSON.parseJsonArray(text);
    }

    /**
     * Each element is read with optJSONObject, turned back into a string and decoded by Gson;
     * optJSONObject gives null for non-object elements. Example: "[{\"a\":1},{\"a\":2}]" gives two
     * objects of clz, in order.
     */
    public static final <T> List<T> fromJsonList(String text, Class<T> clz) {
        JSONArray array = GSON.parseJsonArray(text);
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++){
            list.add(GsonUtils.fromJson(GsonUtils.toJson(array.optJSONObject(i)), clz));
        }
        return list;
    }

    /**
     * Converts by a round trip: the JSONObject is serialized to a string and then decoded into
     * clz.
     */
    public static final <T> T fromJsonObject(JSONObject o, Class<T> clz) {
        return GSON.fromJson(GSON.toJson(o), clz);
    }
}
