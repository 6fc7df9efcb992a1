/*
 * Holds one definition label and its keyInfo string, built from or written back to a JSON object
 * with keys "definition" and "keyInfo", so toString output can be fed back to the String
 * constructor.
 */
package com.rallero.video.crack.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 不同清晰度的 definition 和 keyInfo。
 */
public class DefinitionKeyInfo {
    public String definition;
    public String keyInfo;


    public DefinitionKeyInfo() {

    }

    /**
     * Missing keys become empty strings through optString. Unparsable JSON leaves both fields
     * null.
     */
    public DefinitionKeyInfo(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);

            this.definition = jsonObject.optString("definition");
            this.keyInfo = jsonObject.optString("keyInfo");

        } catch (JSONException e) {

        }
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("definition", definition);
            jsonObject.put("keyInfo", keyInfo);
        } catch (JSONException e) {

        }
        return jsonObject.toString();
    }
}
