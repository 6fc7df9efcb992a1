package com.brivanix.library.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend from a social network (type 2 Sina, 3 Tencent) or the phone's contacts (4): the
 * name, number and avatar found there, and the Zapya id of the account it belongs to, or null when
 * the friend has none yet.
 */
public class SnsFriend {
    public String zapyaId;
    public String snsId;
    public String name;
    public String phone;
    public String avatarUrl;
    public int type;
    /** 1 for male, 0 otherwise. */
    public int gender;

    public SnsFriend() {
    }

    /**
     * Reads what toJson writes.
     */
    public SnsFriend(JSONObject json) {
        zapyaId = json.optString("z", null);
        snsId = json.optString("s", null);
        name = json.optString("n", null);
        phone = json.optString("p", null);
        avatarUrl = json.optString("a", null);
        type = json.optInt("t");
        gender = json.optInt("g");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("z", zapyaId);
            json.put("s", snsId);
            json.put("n", name);
            json.put("p", phone);
            json.put("a", avatarUrl);
            json.put("t", type);
            json.put("g", gender);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * The same friend: same network, account, network id and number.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SnsFriend)) {
            return false;
        }
        SnsFriend other = (SnsFriend) o;
        return type == other.type && same(zapyaId, other.zapyaId) && same(snsId, other.snsId)
                && same(phone, other.phone);
    }

    @Override
    public int hashCode() {
        return type * 31 + (phone != null ? phone.hashCode() : 0)
                + (snsId != null ? snsId.hashCode() : 0) + (zapyaId != null ? zapyaId.hashCode() : 0);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
