package com.brivanix.library.manager;

import com.brivanix.library.account.BindingManager;
import com.google.volley.z;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The friends of a social network (or the phone contacts) that the user uploaded as bindings, and
 * which of them use the app.
 */
public class SnsApi {
    private static SnsApi instance;

    public SnsApi() {
    }

    public static synchronized SnsApi getInstance() {
        if (instance == null) {
            instance = new SnsApi();
        }
        return instance;
    }

    /**
     * Up to limit bindings of the given type of the user meId, from offset on, under "bindings"
     * (each with "i" the id on the network, "n" the name and "z" the app user); empty when the
     * server has none.
     */
    public JSONObject getFriends(int type, int limit, int offset, String meId) throws z, JSONException {
        JSONArray bindings = BindingManager.getInstance().getBindings(type, limit, offset, meId);
        JSONObject result = new JSONObject();
        result.put("bindings", bindings != null ? bindings : new JSONArray());
        return result;
    }

    /**
     * Posts a bindings payload (see BindingManager.buildBindPayload) in the background.
     */
    public void upload(JSONObject payload) {
        BindingManager.getInstance().addBindingAsync(payload);
    }
}
