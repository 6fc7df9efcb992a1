/*
 * Models one chat message and its JSON wire form. toJson always writes the type and adds the
 * optional fields only when set (positive versions and timestamp, non-null name and text), passing
 * text through TextCodec when encoded is on. parse reverses this and, when no name is present,
 * reads sender details from a JSON object held inside the text. If any JSON parse in parse fails,
 * the result is a type-0 message whose text is the raw input, and source keeps the raw input in
 * every case.
 */
package com.brivanix.library.object;

import android.text.TextUtils;

import com.brivanix.library.common.util.TextCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage {

    /**
     * Key names shared by toJson and parse; changing one breaks reading messages written with the
     * old name.
     */
    public static final String KEY_TYPE = "t";
    public static final String KEY_ENCODED = "ec";
    public static final String KEY_MIN_VERSION = "minV";
    public static final String KEY_MAX_VERSION = "maxV";
    public static final String KEY_TEXT = "text";
    public static final String KEY_TIMESTAMP = "ts";
    public static final String KEY_NAME = "n";

    public static final String KEY_USER_ID = "uid";
    public static final String KEY_DISPLAY_NAME = "dn";
    public static final String KEY_NUM = "num";


    public int type;
    public int minVersion;
    public int maxVersion;
    public boolean encoded;

    public long timestamp;
    public String name;
    public String userId;
    public String text;
    public String source;
    public int num;

    public ChatMessage() {
    }

    /**
     * This form turns encoding on, so toJson writes the text through TextCodec and sets "ec" to
     * true.
     */
    public ChatMessage(int type, String text) {
        this.type = type;
        this.text = text;
        this.encoded = true;
    }

    public ChatMessage(int type, String text, boolean encoded) {
        this.type = type;
        this.text = text;
        this.encoded = encoded;
    }

    public JSONObject toJson() {
        JSONObject msg = new JSONObject();
        try {
            msg.put(KEY_TYPE, type);
            // Zero and negative versions and timestamps are left out, and parse reads a missing
            // key back as 0.
            if (minVersion > 0)
                msg.put(KEY_MIN_VERSION, minVersion);
            if (maxVersion > 0)
                msg.put(KEY_MAX_VERSION, maxVersion);
            if (timestamp > 0)
                msg.put(KEY_TIMESTAMP, timestamp);
            if (name != null) {
                msg.put(KEY_NAME, name);
            }
            if (text != null) {
                if (encoded) {
                    // getBytes uses the platform default charset, as does new String(bytes) in
                    // parse.
                    msg.put(KEY_TEXT, TextCodec.encode(text.getBytes()));
                    msg.put(KEY_ENCODED, true);
                } else {
                    msg.put(KEY_TEXT, text);
                }
            }

        } catch (JSONException e) {
        }
        return msg;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public static ChatMessage parse(String json) {
        ChatMessage msg = new ChatMessage();
        msg.source = json;
        try {
            JSONObject jsonObject = new JSONObject(json);
            msg.type = jsonObject.optInt(KEY_TYPE, 0);
            // The "ec" flag in the input decides decoding; msg.encoded itself stays false after
            // parse.
            boolean encoded = jsonObject.optBoolean(KEY_ENCODED, false);
            msg.minVersion = jsonObject.optInt(KEY_MIN_VERSION, 0);
            msg.maxVersion = jsonObject.optInt(KEY_MAX_VERSION, 0);
            // The "" default means text is never null after a successful parse.
            msg.text = jsonObject.optString(KEY_TEXT, "");
            if (encoded) {
                byte[] bytes = TextCodec.decode(msg.text.toCharArray());
                msg.text = new String(bytes);
            }
            if (jsonObject.has(KEY_NAME))
                msg.name = jsonObject.optString(KEY_NAME);
            if (jsonObject.has(KEY_USER_ID)) {
                msg.userId = jsonObject.optString(KEY_USER_ID);
            }
            msg.timestamp = jsonObject.optLong(KEY_TIMESTAMP);
            if (jsonObject.has(KEY_NUM)) {
                msg.num = jsonObject.optInt(KEY_NUM);
            }

            // Without a name, the text holds a JSON object carrying the sender details
            if (TextUtils.isEmpty(msg.name)) {
                // If the text is not a JSON object this throws, and the catch resets only type and
                // text; fields already read, such as timestamp and versions, keep their values.
                jsonObject = new JSONObject(msg.text);
                byte[] bytes = TextCodec.decode(jsonObject.optString(KEY_DISPLAY_NAME).toCharArray());
                msg.name = new String(bytes);
                // A uid or num inside the text overrides the top-level one read above.
                if (jsonObject.has(KEY_USER_ID)) {
                    msg.userId = jsonObject.optString(KEY_USER_ID);
                }
                if (jsonObject.has(KEY_NUM)) {
                    msg.num = jsonObject.optInt(KEY_NUM);
                }

            }
        } catch (JSONException e) {
            msg.type = 0;
            msg.text = json;
        }
        return msg;
    }
}
