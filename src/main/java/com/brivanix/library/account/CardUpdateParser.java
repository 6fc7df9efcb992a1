package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.android.volley.NetworkResponse;

class CardUpdateParser implements ParsedRequest.ResponseParser {
    final CardManager owner;

    CardUpdateParser(CardManager object) {
        owner = object;
    }

    @Override
    public Object parse(String response, NetworkResponse volleyResponse, String cacheSource) {
        return (Object)parseUpdateResult(response, volleyResponse, cacheSource);
    }

    /**
     * True only when `a` is exactly 200. The response body is ignored.
     */
    public Boolean parseUpdateResult(String response, NetworkResponse volleyResponse, String cacheSource) {

        if (volleyResponse.statusCode == 200) {
            return true;
        } else {
            return false;
        }
    }
}
