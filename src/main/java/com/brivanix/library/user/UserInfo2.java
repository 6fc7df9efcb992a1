package com.brivanix.library.user;

import android.text.TextUtils;

import com.brivanix.library.account.ImageUploader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One wish or shared item of a user, as the server lists it: what is wished or shared (title,
 * content, name and description), its image, its type and state (0 open, 1 fulfilled) and its
 * times. Two items are equal when their ids are.
 */
public class UserInfo2 {
    private String id;
    private String imageKey;
    public int type;
    public int state;
    public String title;
    public String content;
    public String name;
    public String subtitle;
    public String description;
    public String avatarKey;
    public int createTime;
    public long updateTime;

    /**
     * Counts of a user's wishes: the total, how many more may be made (overage) and how many are
     * the user's own.
     */
    public static class Summary {
        public int total;
        public int overage;
        protected int myCount;

        public Summary(JSONObject json) {
            total = json.optInt("total");
            overage = json.optInt("overage");
            myCount = json.optInt("my");
        }

        public int getMyCount() {
            return myCount;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("total", total);
                json.put("overage", overage);
                json.put("my", myCount);
            } catch (JSONException e) {
            }
            return json;
        }

        @Override
        public String toString() {
            return toJson().toString();
        }
    }

    /**
     * The summary a wish change answers, also passed between screens as its JSON text.
     */
    public static class WishSummary extends Summary {
        public WishSummary(JSONObject json) {
            super(json);
        }

        /**
         * Text that is not a JSON object gives all counts 0.
         */
        public WishSummary(String json) {
            super(parse(json));
        }

        private static JSONObject parse(String json) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    public UserInfo2(JSONObject json) {
        id = json.optString("id", null);
        imageKey = json.optString("image", null);
        type = json.optInt("type");
        state = json.optInt("state");
        title = json.optString("title", null);
        content = json.optString("content", null);
        name = json.optString("name", null);
        subtitle = json.optString("subtitle", null);
        description = json.optString("description", null);
        avatarKey = json.optString("avatar", null);
        createTime = json.optInt("ct");
        updateTime = json.optLong("ut");
    }

    public String getId() {
        return id;
    }

    public String getImageKey() {
        return imageKey;
    }

    /**
     * The small image of the item on the image server, or null without an image.
     */
    public String getThumbUrl() {
        return TextUtils.isEmpty(imageKey) ? null : ImageUploader.imagePath(imageKey, false);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("image", imageKey);
            json.put("type", type);
            json.put("state", state);
            json.put("title", title);
            json.put("content", content);
            json.put("name", name);
            json.put("subtitle", subtitle);
            json.put("description", description);
            json.put("avatar", avatarKey);
            json.put("ct", createTime);
            json.put("ut", updateTime);
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UserInfo2) {
            return id != null && id.equals(((UserInfo2) o).id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
