/*
 * Parses a subscriptions response into FeedEntry objects from the array under the top-level "data"
 * key. Statuses other than 200 and 204 give null. Otherwise a JSONException is printed and ends
 * parsing, returning the entries read so far, or an empty list when the body is not an object with
 * "data".
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.FeedEntry;
import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SubsParser implements ParsedRequest.ResponseParser<List<FeedEntry>> {
    final ProfileApi profileApi;

    SubsParser(ProfileApi profileApi) {
        this.profileApi = profileApi;
    }

    @Override
    public List<FeedEntry> parse(String responseString, NetworkResponse response, String url) {
        return parseSubs(responseString, response, url);
    }

    public List<FeedEntry> parseSubs(String responseString, NetworkResponse response, String url) {
        List<FeedEntry> objs = null;
        if (response.statusCode == 200 || response.statusCode == 204) {
            objs = new ArrayList();
            try {
                JSONArray jsonArray = new JSONObject(responseString).getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    objs.add(new FeedEntry(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return objs;
    }
}
