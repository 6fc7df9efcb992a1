/*
 * Response listener for the server-time request; it only logs, either the offset the parser
 * returned or the HTTP status on failure.
 */
package com.brivanix.zapya.receiver;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.ParsedRequest;
import com.google.volley.VolleyError;

class ServerTimeCallback implements ParsedRequest.ResponseListener {

    final TimeChangeReciever owner;

    ServerTimeCallback(TimeChangeReciever owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object responseObject, String jsonObject, boolean isCache) {
        // The cast holds because TimeChangeReciever pairs this listener with ServerTimeParser,
        // whose parse returns the Long value of DmMessage.SERVER_TIME_OFFSET.
        handleServerTime((Long) responseObject, jsonObject, isCache);
    }


    public void handleServerTime(Long response, String json, boolean isCache) {
        DebugLog.debug(TimeChangeReciever.TAG, "server response is " + response);
    }

    @Override
    public void onError(String url, VolleyError error) {
        DebugLog.debug(TimeChangeReciever.TAG, "server error is " + error.statusCode);
    }
}
