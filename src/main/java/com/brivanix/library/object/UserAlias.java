/*
 * Pairs a user id with a local alias, read and written as the JSON object {"z": id, "a": alias}.
 * relationship is kept only in memory, with -1 meaning unset, and is shown by toString but never
 * written to JSON.
 */
package com.brivanix.library.object;

import org.json.JSONException;
import org.json.JSONObject;

// "z:zuid,a:alias"

public class UserAlias {
    public String zid;
    /**
     * "" by default, but the JSON constructor sets null when "a" is absent, and toJson then leaves
     * the "a" key out.
     */
    public String alias = "";

    public int relationship = -1;

    public UserAlias() {
    }

    public UserAlias(String _zid) {
        zid = _zid;
    }

    public UserAlias(String _zid, String _alias) {
        zid = _zid;
        alias = _alias;
    }

    public UserAlias(JSONObject json) {
        // optString gives "" when "z" is absent.
        zid = json.optString("z");
        alias = json.optString("a", null);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("z", zid);
            json.put("a", alias);
        } catch (JSONException e) {
        }
        return json;
    }

    public UserAlias(String _zid, String _alias, int _relationship) {
        this(_zid, _alias);
        relationship = _relationship;
    }

    public UserAlias(JSONObject json, int _relationship) {
        this(json);
        relationship = _relationship;
    }

    @Override
    public String toString() {
        return "zid is " + zid + " alias is " + alias + " relationship is " + relationship;
    }

}
