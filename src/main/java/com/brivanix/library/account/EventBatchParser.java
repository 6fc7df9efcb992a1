/*
 * Reports whether an event sent by CardManager.sendEvent was accepted, returning Boolean true only
 * for HTTP status 201.
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.android.volley.NetworkResponse;

class EventBatchParser implements ParsedRequest.ResponseParser {
    final CardManager owner;

    EventBatchParser(CardManager object) {
        owner = object;
    }

    @Override
    public Object parse(String response, NetworkResponse volleyResponse, String cacheSource) {
        return (Object)parseEventResult(response, volleyResponse, cacheSource);
    }

    /**
     * Any other status, including 200, gives false. The response body is ignored.
     */
    public Boolean parseEventResult(String response, NetworkResponse volleyResponse, String cacheSource) {

        if (volleyResponse.statusCode == 201) {
            return true;
        } else {
            return false;
        }
    }
}
