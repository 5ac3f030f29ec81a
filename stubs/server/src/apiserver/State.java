/* Part of the replacement for the app's API server (see ApiServer). */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The server's state: the data file's JSON, changed by the requests it answers. Handlers run one
 * at a time under this object's lock.
 */
public class State {
    private final JsonObject root;

    State(JsonObject root) {
        this.root = root;
    }

    /** A top-level object of the state, created empty when absent. */
    public JsonObject object(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonObject());
        }
        return root.getAsJsonObject(name);
    }

    /** A top-level array of the state, created empty when absent. */
    public JsonArray array(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    /** The member with that id, or null. */
    public JsonObject member(long id) {
        for (JsonElement element : array("members")) {
            JsonObject member = element.getAsJsonObject();
            if (member.get("id").getAsLong() == id) {
                return member;
            }
        }
        return null;
    }
}
