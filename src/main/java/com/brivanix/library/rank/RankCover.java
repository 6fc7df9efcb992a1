package com.brivanix.library.rank;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ranking as the ranking home shows it: type 1 ranks files, any other type users. rankParam
 * is what the file ranking is asked with; total counts the entries, updateTime is in ms.
 */
public class RankCover {
    public long id;
    public int type;
    public String name;
    public String description;
    public String rankParam;
    public long total;
    public long updateTime;

    public RankCover(JSONObject json) {
        id = json.optLong("_id");
        type = json.optInt("t");
        name = json.optString("n");
        description = json.optString("d");
        rankParam = json.optString("p");
        total = json.optLong("#");
        updateTime = json.optLong("u@");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("_id", id);
            json.put("t", type);
            json.put("n", name);
            json.put("d", description);
            json.put("p", rankParam);
            json.put("#", total);
            json.put("u@", updateTime);
        } catch (JSONException e) {
        }
        return json;
    }
}
