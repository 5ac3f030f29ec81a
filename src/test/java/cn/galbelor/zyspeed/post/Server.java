/*
 * Wraps the rule server's live State and serves reads as deep copies taken while holding the
 * State's monitor, so tests can iterate or poll the results while handlers go on changing the
 * state.
 */
package cn.galbelor.zyspeed.post;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import apiserver.State;

/**
 * Reads of stubs/server's state, under the lock its handlers hold.
 */
class Server {
    private final State state;

    Server(State state) {
        this.state = state;
    }

    /** A copy of the object with that id in a top-level array, or null. */
    JsonObject find(String array, long id) {
        synchronized (state) {
            for (JsonElement element : state.array(array)) {
                // Every element must be an object with a numeric id or the cast throws; the first
                // match wins.
                if (element.getAsJsonObject().get("id").getAsLong() == id) {
                    return element.getAsJsonObject().deepCopy();
                }
            }
            return null;
        }
    }

    /** A copy of a top-level array. */
    JsonArray array(String name) {
        synchronized (state) {
            return state.array(name).deepCopy();
        }
    }

    /** A copy of a top-level object. */
    JsonObject object(String name) {
        synchronized (state) {
            return state.object(name).deepCopy();
        }
    }

    /** The last element of a top-level array, or null. */
    JsonObject last(String array) {
        // Copies the whole array first, then takes its last element; an empty array gives null.
        JsonArray elements = array(array);
        return elements.size() == 0 ? null : elements.get(elements.size() - 1).getAsJsonObject();
    }

    /** Whether the object's array holds the number. */
    static boolean has(JsonObject object, String array, long value) {
        // A missing object or array reads as not held, which lets waitFor poll before the record
        // exists.
        if (object == null || !object.has(array)) {
            return false;
        }
        for (JsonElement element : object.getAsJsonArray(array)) {
            if (element.getAsLong() == value) {
                return true;
            }
        }
        return false;
    }
}
