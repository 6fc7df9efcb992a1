package com.brivanix.zapya.message.custom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a CustomMessage from the stored content or text of a message.
 */
public class CustomMessageFactory {

    /**
     * Null when the content is not a JSON object.
     */
    public static CustomMessage parse(String content) {
        if (content == null) {
            return null;
        }
        try {
            return new CustomMessage(new JSONObject(content));
        } catch (JSONException e) {
            return null;
        }
    }

    public static CustomMessage create(String content) {
        return parse(content);
    }
}
