package com.brivanix.library.common.api;

import android.net.Uri;

import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The users who took (gains, type 1) or want (type 0) a share, a page at a time; each entry
 * holds the user's "zapyaId".
 */
public class ShareUserQuery {
    private static final String PATH_SHARE_USERS = "/v2/shares/%s/users?type=%d&offset=%d&count=%d";

    public static JSONArray fetchUsers(String shareId, int type, int offset, int count) throws ApiException {
        String path = String.format(PATH_SHARE_USERS, Uri.encode(shareId), type, offset, count);
        try {
            Response<String> response = RequestManager.executeSync(new BaseUrlStringRequest(0, path));
            if (response == null || !response.isSuccess()) {
                throw new ApiException("share users request failed");
            }
            return new JSONArray(response.result);
        } catch (VolleyError e) {
            throw new ApiException(e.errorCode, e.getMessage());
        } catch (JSONException e) {
            throw new ApiException(e.getMessage());
        }
    }
}
