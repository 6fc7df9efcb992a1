package com.brivanix.zapya.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The file of a chat message as it is sent: a JSON payload with the upload state (status 1 done,
 * 2 failed, 3 in progress, with current bytes done), the feed type of the file and the link of a
 * web video.
 */
public class ChatFileMessage extends TransferInfo {
    public int status;
    public long current;
    public int feedType;
    public String link;

    /**
     * Null when the payload is not a JSON object.
     */
    public static ChatFileMessage parse(String payload) {
        if (payload == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payload);
            ChatFileMessage message = new ChatFileMessage();
            message.status = json.optInt("status");
            message.current = json.optLong("current");
            message.done = message.current;
            message.fileSize = json.optLong("size");
            message.fileType = json.optInt("category");
            message.feedType = json.optInt("feedType");
            message.expireTime = json.optLong("expire");
            message.title = optString(json, "title");
            message.url = optString(json, "url");
            message.thumbUrl = optString(json, "thumb");
            message.iconUrl = optString(json, "icon");
            message.link = optString(json, "link");
            message.extra = optString(json, "extra");
            return message;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * A web video carries the link of its page.
     */
    public boolean isWebVideo() {
        return link != null && link.length() > 0;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("current", current);
            json.put("size", fileSize);
            json.put("category", fileType);
            json.put("feedType", feedType);
            json.put("expire", expireTime);
            json.putOpt("title", title);
            json.putOpt("url", url);
            json.putOpt("thumb", thumbUrl);
            json.putOpt("icon", iconUrl);
            json.putOpt("link", link);
            json.putOpt("extra", extra);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
