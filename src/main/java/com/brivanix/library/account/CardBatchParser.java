/*
 * Turns the reply to a batch card query into a Boolean: true only when the HTTP status is 201. The
 * body and cache source are ignored.
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.android.volley.NetworkResponse;

class CardBatchParser implements ParsedRequest.ResponseParser {
    final CardManager owner;

    CardBatchParser(CardManager object) {
        owner = object;
    }

    @Override
    public Object parse(String response, NetworkResponse volleyResponse, String cacheSource) {
        return (Object)parseBatchResult(response, volleyResponse, cacheSource);
    }

    /**
     * Any status other than 201, including 200 or 204, yields false.
     */
    public Boolean parseBatchResult(String response, NetworkResponse volleyResponse, String cacheSource) {

        if (volleyResponse.statusCode == 201) {
            return true;
        } else {
            return false;
        }
    }
}
