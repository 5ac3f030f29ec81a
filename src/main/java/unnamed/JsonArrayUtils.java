/*
 * Small helpers for org.json JSONArray: a membership test, insertion into a copy, and in-place
 * appends from a List or from a second array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class JsonArrayUtils {
    /**
     * Matches with the element's equals, so types must agree: Integer 1 does not match Long 1 or
     * "1". A null value or an empty array gives false.
     */
    public static boolean contains(JSONArray a, Object value) {
        if (value == null) return false;
        if (a == null || a.length() == 0) return false;
        for (int i = 0; i < a.length(); i++) {
            if (a.opt(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves a unchanged and returns a new array; index runs from 0 to length. Example: inserting
     * x at 1 into [a,b] gives [a,x,b]; an index out of range throws IndexOutOfBoundsException.
     */
    public static JSONArray insert(JSONArray a, int index, Object value) {
        // To ArrayList
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(a.opt(i));
        }

        list.add(index, value);

        // To JSONArray
        JSONArray newArray = new JSONArray();
        for (Object o : list) {
            newArray.put(o);
        }
        return newArray;
    }

    /**
     * Appends to a in place; a null array or null list makes this a no-op.
     */
    public static void addAll(JSONArray a, List list) {
        if (a != null && list != null) {
            for (Object o : list) {
                a.put(o);
            }
        }
    }

    /**
     * Appends b's elements to a in place and returns a itself; a null a returns null, and a null b
     * returns a unchanged.
     */
    public static JSONArray concat(JSONArray a, JSONArray b) {
        if (a == null) {
            return a;
        }
        if (b == null){
            return a;
        }

        for (int i = 0; i < b.length(); i++) {
            a.put(b.opt(i));
        }
        return a;
    }

}
