package com.brivanix.library.common.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object parsed from the text the server or another screen handed over.
 */
public class DmJsonObject extends JSONObject {

    public DmJsonObject(String json) throws JSONException {
        super(json);
    }
}
