package com.brivanix.library.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored and sent content of an older-generation chat message: a JSON object with the type
 * ("t": 0 for text, 104 for a file), the payload ("text": the text, or the file description) and
 * the sender's nickname ("n").
 */
public class ImMessage {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_FILE = 104;

    public String payload;
    public String senderName;
    public boolean isPlainText = true;

    public ImMessage(String payload) {
        this.payload = payload;
    }

    /**
     * Content that is not JSON is taken as plain text.
     */
    public static ImMessage parse(String content) {
        try {
            JSONObject json = new JSONObject(content);
            ImMessage message = new ImMessage(json.optString(ChatMessage.KEY_TEXT, ""));
            message.isPlainText = json.optInt(ChatMessage.KEY_TYPE, TYPE_TEXT) != TYPE_FILE;
            if (json.has(ChatMessage.KEY_NAME)) {
                message.senderName = json.optString(ChatMessage.KEY_NAME);
            }
            return message;
        } catch (JSONException e) {
            return new ImMessage(content);
        } catch (NullPointerException e) {
            return new ImMessage("");
        }
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put(ChatMessage.KEY_TYPE, isPlainText ? TYPE_TEXT : TYPE_FILE);
            json.put(ChatMessage.KEY_TEXT, payload);
            if (senderName != null) {
                json.put(ChatMessage.KEY_NAME, senderName);
            }
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
