package com.brivanix.library.rank;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user of a user ranking: its id, place (from 1) and gains.
 */
public class RankItem {
    public String uid;
    public int rank;
    public long gains;

    public RankItem(JSONObject json) {
        uid = json.optString("u");
        rank = json.optInt("r");
        gains = json.optLong("g");
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("u", uid);
            json.put("r", rank);
            json.put("g", gains);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
