/*
 * Turns a JSON array of feed entries into typed items and back again. create checks each entry's
 * c_type against an allowed list and parses the entries it supports with GsonUtils. serialize
 * turns items back into JSON objects, up to a limit.
 */
package cn.galbelor.zyspeed.json;

import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.GsonUtils;
import unnamed.PostVisitable;

/**
 * Builds feed items from the server's list by each entry's content type (c_type), and writes
 * them back in that form.
 */
public class CTypeFactory {

    /**
     * Entries of a type outside supportTypes, or that don't parse, are left out. The same entries
     * build the same items whether they come from the server or from a cache (fromCache).
     */
    public static List<PostVisitable> create(JSONArray array, JSONArray supportTypes, boolean fromCache) {
        List<PostVisitable> items = new ArrayList<>();
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            // An entry without c_type counts as type 1.
            int type = entry.optInt("c_type", 1);
            if (!supports(supportTypes, type)) {
                continue;
            }
            PostVisitable item = null;
            // Only type 1 builds an item (a PostDataBean); any other allowed type leaves item
            // null, so the entry is skipped.
            if (type == 1) {
                item = GsonUtils.fromJson(entry.toString(), PostDataBean.class);
            }
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private static boolean supports(JSONArray supportTypes, int type) {
        // A null list allows every type; an entry in the list that is not a number reads as 0.
        if (supportTypes == null) {
            return true;
        }
        for (int i = 0; i < supportTypes.length(); i++) {
            if (supportTypes.optInt(i) == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first max items in the server's form.
     */
    public static JSONArray serialize(List<PostVisitable> items, int max) {
        JSONArray array = new JSONArray();
        // The limit counts entries written, not items tried, so an item whose JSON fails to parse
        // doesn't use up a place; a max of 0 or below gives an empty array.
        for (int i = 0; i < items.size() && array.length() < max; i++) {
            try {
                array.put(new JSONObject(GsonUtils.toJson(items.get(i))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }
}
