/*
 * Maps the reply to a favor request from CardManager.favorCard to an Integer code chosen by HTTP
 * status.
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.android.volley.NetworkResponse;

class FavorResultParser implements ParsedRequest.ResponseParser {
    final CardManager owner;

    FavorResultParser(CardManager object) {
        owner = object;
    }

    @Override
    public Object parse(String response, NetworkResponse volleyResponse, String cacheSource) {
        return (Object)parseFavorResult(response, volleyResponse, cacheSource);
    }

    /**
     * 201 gives 1, 200 gives 3, and any other status gives -1. The body is never read.
     */
    public Integer parseFavorResult(String response, NetworkResponse volleyResponse, String cacheSource) {
        if (volleyResponse.statusCode == 201) {
            return 1;
        } else if (volleyResponse.statusCode == 200) {
            return 3;
        } else {
            return -1;

        }
    }
}
