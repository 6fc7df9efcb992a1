/*
 * Stores a session token in ApiConfig, taken from a response's X-SetCK header or, failing that,
 * its Set-Cookie header. The token can be read from an Apache HttpResponse or from a plain header
 * map.
 */
package com.brivanix.library.api;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class CookieHelper {

    public static boolean saveCookie(HttpResponse httpResponse) {
        String[] keys = {ApiKeys.HeaderNames.SET_CK, ApiKeys.HeaderNames.SET_COOKIE};
        boolean success = true;
        try {
            for (int i = 0; i < keys.length; i++) {
                Header header = httpResponse.getFirstHeader(keys[i]);

                if (header != null) {
                    ApiConfig.getInstance().setToken(header.getValue());
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception, including one from a null response, yields false. A response with
            // neither header still returns true without storing anything.
            success = false;
        }
        return success;
    }

    public static boolean saveCookie(Map<String, String> header) {
        String[] keys = {ApiKeys.HeaderNames.SET_CK, ApiKeys.HeaderNames.SET_COOKIE};
        if (header != null) {
            for (int i = 0; i < keys.length; i++) {
                // containsKey is checked before get, so a key that is present with a null value
                // still stores null and returns true. A null map or no match returns false.
                if (header.containsKey(keys[i])) {
                    ApiConfig.getInstance().setToken(header.get(keys[i]));
                    return true;
                }
            }
        }
        return false;
    }
}
