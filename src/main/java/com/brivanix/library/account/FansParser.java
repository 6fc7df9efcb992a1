/*
 * Parses a fans response whose body is a bare JSON array, not wrapped in "data", turning each
 * element into a UserInfo. The HTTP status is not checked.
 */
package com.brivanix.library.account;

import android.text.TextUtils;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.UserInfo;
import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class FansParser implements ParsedRequest.ResponseParser<List<UserInfo>> {
    final ProfileApi profileApi;

    FansParser(ProfileApi profileApi) {
        this.profileApi = profileApi;
    }

    @Override
    public List<UserInfo> parse(String responseString, NetworkResponse response, String url) {
        return parseFans(responseString, response, url);
    }

    public List<UserInfo> parseFans(String responseString, NetworkResponse response, String url) {
        // Never returns null: an empty or null body yields an empty list, and a JSONException
        // leaves only the entries parsed before the failing element.
        List<UserInfo> fans = new ArrayList();
        if (!TextUtils.isEmpty(responseString)) {
            try {
                JSONArray data = new JSONArray(responseString);
                for (int i = 0; i < data.length(); i++) {
                    fans.add(new UserInfo(data.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fans;
    }
}
