package com.brivanix.library.rank;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file of a file ranking ("hot content"): its place and gains, name and description, size,
 * how many users hold it, its thumbnail keys, and for an app (type 4) its package. key is the key
 * under which the file is shared. toString gives the JSON that the String constructor reads.
 */
public class HcInfo {
    public long id;
    public String key;
    public int type;
    public String name;
    public String description;
    public String packageName;
    public int rank;
    public long gains;
    public long count;
    public long totalSize;
    public String[] thumbs;

    /**
     * Text that is not such JSON gives an empty entry.
     */
    public HcInfo(String json) {
        this(parse(json));
    }

    private static JSONObject parse(String json) {
        try {
            return json == null ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public HcInfo(JSONObject json) {
        id = json.optLong("_id");
        key = json.optString("k", null);
        type = json.optInt("t");
        name = json.optString("n");
        description = json.optString("d");
        packageName = json.optString("pkg", null);
        rank = json.optInt("r");
        gains = json.optLong("g");
        count = json.optLong("#");
        totalSize = json.optLong("s");
        JSONArray array = json.optJSONArray("th");
        if (array != null && array.length() > 0) {
            thumbs = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                thumbs[i] = array.optString(i);
            }
        }
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("_id", id);
            json.put("k", key);
            json.put("t", type);
            json.put("n", name);
            json.put("d", description);
            json.put("pkg", packageName);
            json.put("r", rank);
            json.put("g", gains);
            json.put("#", count);
            json.put("s", totalSize);
            if (thumbs != null) {
                JSONArray array = new JSONArray();
                for (String thumb : thumbs) {
                    array.put(thumb);
                }
                json.put("th", array);
            }
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
