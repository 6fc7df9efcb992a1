/*
 * Hands a config reply to ConfigManager.loadConfig together with the key this parser was built
 * for, and returns its Boolean.
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.android.volley.NetworkResponse;

class ConfigLoadParser implements ParsedRequest.ResponseParser {
    final ConfigManager owner;
    /**
     * Null for a full-configuration request, otherwise the single config name. loadConfig uses it
     * to choose its parsing branch.
     */
    final String key;

    ConfigLoadParser(ConfigManager object, String object2) {
        owner = object;
        key = object2;
    }

    @Override
    public Object parse(String response, NetworkResponse volleyResponse, String cacheSource) {
        return (Object)parseConfig(response, volleyResponse, cacheSource);
    }

    public Boolean parseConfig(String response, NetworkResponse volleyResponse, String cacheSource) {

        // The HTTP status is not checked. loadConfig decides the result from the body alone.
        return owner.loadConfig(key, response);
    }
}
