package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.google.volley.l;

class EventBatchParser implements ParsedRequest.ResponseParser {
    final CardManager owner;

    EventBatchParser(CardManager object) {
        owner = object;
    }

    @Override
    public Object parse(String response, l volleyResponse, String cacheSource) {
        return (Object)parseEventResult(response, volleyResponse, cacheSource);
    }

    /**
     * True only when `a` is exactly 201. A 200 counts as false.
     */
    public Boolean parseEventResult(String response, l volleyResponse, String cacheSource) {

        if (volleyResponse.a == 201) {
            return true;
        } else {
            return false;
        }
    }
}
