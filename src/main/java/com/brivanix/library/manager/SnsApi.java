package com.brivanix.library.manager;

import com.brivanix.library.account.BindingManager;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.model.SnsFriend;
import com.brivanix.library.sns.UserProfile;
import com.google.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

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
    public JSONObject getFriends(int type, int limit, int offset, String meId) throws VolleyError, JSONException {
        JSONArray bindings = BindingManager.getInstance().getBindings(type, limit, offset, meId);
        JSONObject result = new JSONObject();
        result.put("bindings", bindings != null ? bindings : new JSONArray());
        return result;
    }

    /**
     * getFriends for the screens that report failures as ApiException.
     */
    public JSONObject requestFriends(int type, int limit, int offset, String meId) throws ApiException, JSONException {
        try {
            return getFriends(type, limit, offset, meId);
        } catch (VolleyError e) {
            throw new ApiException(e.errorCode, e.getMessage());
        }
    }

    /**
     * Sets on each friend the app user ("z") of the binding with the same network id ("i"), or
     * the same number for phone contacts; returns the friends.
     */
    public static List<SnsFriend> mergeFriends(List<SnsFriend> friends, JSONObject reply) {
        JSONArray bindings = reply != null ? reply.optJSONArray("bindings") : null;
        if (friends == null || bindings == null) {
            return friends;
        }
        for (int i = 0; i < bindings.length(); i++) {
            JSONObject binding = bindings.optJSONObject(i);
            String id = binding != null ? binding.optString("i", null) : null;
            String user = binding != null ? binding.optString("z", null) : null;
            if (id == null || user == null || user.length() == 0) {
                continue;
            }
            for (SnsFriend friend : friends) {
                if (id.equals(friend.snsId) || id.equals(friend.phone)) {
                    friend.zapyaId = user;
                }
            }
        }
        return friends;
    }

    /**
     * The bindings payload that uploads the friends of the network type as the group name of the
     * user meId (see BindingManager.buildBindPayload); null when there are no friends.
     */
    public static JSONObject buildUploadJson(List<SnsFriend> friends, int type, String name, String meId, int action)
            throws JSONException {
        if (friends == null || friends.isEmpty()) {
            return null;
        }
        List<UserProfile> profiles = new ArrayList<UserProfile>();
        for (SnsFriend friend : friends) {
            profiles.add(new UserProfile(friend.snsId != null ? friend.snsId : friend.phone, friend.name));
        }
        return BindingManager.buildBindPayload(profiles, type, name, meId, action);
    }

    /**
     * Blocks: posts a bindings payload (see buildUploadJson); a null payload sends nothing. A
     * request that fails or is refused throws.
     */
    public void uploadFriends(JSONObject payload) throws ApiException {
        if (payload == null) {
            return;
        }
        try {
            if (!BindingManager.getInstance().addBinding(payload)) {
                throw new ApiException("bindings not uploaded");
            }
        } catch (VolleyError e) {
            throw new ApiException(e.errorCode, e.getMessage());
        }
    }

    /**
     * Posts a bindings payload (see BindingManager.buildBindPayload) in the background; a null
     * payload (no friends) sends nothing.
     */
    public void upload(JSONObject payload) {
        if (payload != null) {
            BindingManager.getInstance().addBindingAsync(payload);
        }
    }
}
