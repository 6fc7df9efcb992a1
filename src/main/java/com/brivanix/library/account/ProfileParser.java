/*
 * Turns a profile response body into a DmProfile and stores it in the owning ProfileApi's
 * profileCache under this parser's user id, so the next non-forced lookup is served from memory.
 * An empty body or malformed JSON returns null and leaves the cache untouched. The HTTP status is
 * not checked.
 */
package com.brivanix.library.account;

import android.text.TextUtils;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmProfile;
import com.android.volley.NetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileParser implements ParsedRequest.ResponseParser<DmProfile> {
    final ProfileApi profileApi;
    final String userId;

    ProfileParser(ProfileApi profileApi, String userId) {
        this.profileApi = profileApi;
        this.userId = userId;
    }

    @Override
    public DmProfile parse(String responseString, NetworkResponse response, String url) {
        return parseProfile(responseString, response, url);
    }

    public DmProfile parseProfile(String responseString, NetworkResponse response, String url) {
        try {
            if (!TextUtils.isEmpty(responseString)) {
                DmProfile result = new DmProfile(new JSONObject(responseString));
                this.profileApi.profileCache.put(this.userId, result);
                return result;
            }
        } catch (JSONException e) {
        }
        return null;
    }
}
