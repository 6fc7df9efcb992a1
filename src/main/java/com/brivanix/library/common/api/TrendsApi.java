package com.brivanix.library.common.api;

import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.google.volley.Response;
import com.google.volley.VolleyError;

/**
 * What goes on in the sharing community (users, shares, wishes and the latest of them), shown to
 * a new user; TrendsInfo reads the answer.
 */
public class TrendsApi {
    private static final String PATH_TRENDS = "/v2/trends";

    public static String fetchTrends() throws ApiException {
        try {
            Response<String> response = RequestManager.executeSync(new BaseUrlStringRequest(0, PATH_TRENDS));
            if (response == null || !response.isSuccess()) {
                throw new ApiException("trends request failed");
            }
            return response.result;
        } catch (VolleyError e) {
            throw new ApiException(e.errorCode, e.getMessage());
        }
    }
}
