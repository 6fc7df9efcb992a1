package com.brivanix.library.manager;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.object.DanaUser;
import com.brivanix.library.object.DmFeed;
import com.brivanix.library.object.DmProfile;
import com.android.volley.NetworkResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sharing with the community: posting a share (a feed with its file), and the lists of featured
 * users, hot (type 0) and famous (type 1).
 */
public class ShareManager {
    private static final String DANAS_PATH_FORMAT = "/v7/danas?type=%d";

    private static ShareManager instance;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Posts the share; the listener gets the id the server gave it.
     */
    public void share(DmFeed item, ParsedRequest.ResponseListener<Long> listener) {
        FeedManager.getInstance().addFeed(item, listener);
    }

    /**
     * The featured users of the list: each entry holds "zid" and the user's profile as "user".
     */
    public void loadList(int type, ParsedRequest.ResponseListener<List<DanaUser>> listener) {
        ParsedRequest.ResponseParser<List<DanaUser>> parser = new ParsedRequest.ResponseParser<List<DanaUser>>() {
            @Override
            public List<DanaUser> parse(String response, NetworkResponse networkResponse, String url) {
                List<DanaUser> users = new ArrayList<DanaUser>();
                try {
                    JSONArray list = new JSONArray(response);
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject entry = list.getJSONObject(i);
                        JSONObject user = entry.optJSONObject("user");
                        users.add(new DanaUser(entry.optString("zid"), user != null ? new DmProfile(user) : null));
                    }
                } catch (JSONException e) {
                    // the entries read so far
                }
                return users;
            }
        };
        ParsedRequest<List<DanaUser>> request = new ParsedRequest<List<DanaUser>>(0,
                String.format(DANAS_PATH_FORMAT, type), parser, listener);
        RequestManager.enqueue(null, request);
    }
}
