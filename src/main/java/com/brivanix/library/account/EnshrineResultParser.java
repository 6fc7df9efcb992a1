/*
 * Maps the reply to a card deletion request to a Boolean, true only for HTTP status 200. The body
 * and cache source are not read.
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.android.volley.NetworkResponse;

class EnshrineResultParser implements ParsedRequest.ResponseParser {
    final CardManager owner;

    EnshrineResultParser(CardManager object) {
        owner = object;
    }

    @Override
    public Object parse(String response, NetworkResponse volleyResponse, String cacheSource) {
        return (Object)parseEnshrineResult(response, volleyResponse, cacheSource);
    }

    /**
     * Any other status, including 201 or 204, returns false.
     */
    public Boolean parseEnshrineResult(String response, NetworkResponse volleyResponse, String cacheSource) {

        if (volleyResponse.statusCode == 200) {
            return true;
        } else {
            return false;
        }
    }
}
