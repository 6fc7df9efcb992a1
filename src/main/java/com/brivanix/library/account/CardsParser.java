/*
 * Parses a cards response into Video objects, reading the array under the top-level "data" key.
 * Any status other than 200 or 204 yields null rather than an empty list, so callers must tell "no
 * result" apart from "no cards".
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Video;
import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CardsParser implements ParsedRequest.ResponseParser<List<Video>> {
    final ProfileApi profileApi;

    CardsParser(ProfileApi profileApi) {
        this.profileApi = profileApi;
    }

    @Override
    public List<Video> parse(String responseString, NetworkResponse response, String url) {
        return parseCards(responseString, response, url);
    }

    public List<Video> parseCards(String responseString, NetworkResponse response, String url) {
        List<Video> videos = null;
        if (response.statusCode == 200 || response.statusCode == 204) {
            videos = new ArrayList();
            // A JSONException ends the loop and is only printed. The caller then gets the videos
            // parsed before the bad element, or an empty list when the body is not an object with
            // "data".
            try {
                JSONArray data = new JSONObject(responseString).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    videos.add(new Video(data.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return videos;
    }
}
