/*
 * Reports whether a card creation request succeeded, returning Boolean true only for HTTP status
 * 201. The response body is never read.
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.android.volley.NetworkResponse;

class CardCreateParser implements ParsedRequest.ResponseParser {
    final CardManager owner;

    CardCreateParser(CardManager object) {
        owner = object;
    }

    @Override
    public Object parse(String response, NetworkResponse volleyResponse, String cacheSource) {
        return (Object)parseCreateResult(response, volleyResponse, cacheSource);
    }

    /**
     * A 200 reply counts as failure here, because only the exact code 201 is accepted.
     */
    public Boolean parseCreateResult(String response, NetworkResponse volleyResponse, String cacheSource) {

        if (volleyResponse.statusCode == 201) {
            return true;
        } else {
            return false;
        }
    }
}
