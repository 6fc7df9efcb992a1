package com.brivanix.library.user;

import android.text.TextUtils;

import com.brivanix.library.account.ImageUploader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file or app a user shares, as the share lists and chat messages carry it in JSON: its id,
 * category (4 app, 2 audio, 1 image, 3 video, 0 other), name and title, description, size, the
 * local path on the sharer's device, the address of its file on the server, the image key of its thumbnail, the app's package name or
 * the file's id, and how often it was taken, wanted and viewed.
 */
public class ShareItem {

    public String shareId;
    public int type;
    public String name;
    public String title;
    public String subtitle;
    public String description;
    public long size;
    public String path;
    public String url;
    public String thumbKey;
    public String packageName;
    public String fileId;
    public int gainsCount;
    public int wantsCount;
    public int hitCount;
    public boolean hot;
    public boolean fresh;
    public long shareTime;

    /**
     * Counts of a user's shares: how many (count), taken in all (total) and per category, beside
     * the wish counts of the summary it extends. Also passed between screens as its JSON text.
     */
    public static class ShareSummary extends UserInfo2.WishSummary {
        public int count;
        private final JSONObject categories;

        /**
         * Text that is not a JSON object gives all counts 0.
         */
        public ShareSummary(String json) {
            this(parse(json));
        }

        private ShareSummary(JSONObject json) {
            super(json);
            count = json.optInt("count");
            JSONObject cats = json.optJSONObject("categories");
            categories = cats != null ? cats : new JSONObject();
        }

        private static JSONObject parse(String json) {
            try {
                return new JSONObject(json);
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        /**
         * How many shares of a category there are.
         */
        public int countOf(int category) {
            return categories.optInt(String.valueOf(category));
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                json.put("count", count);
                json.put("categories", categories);
            } catch (JSONException e) {
            }
            return json;
        }
    }

    public ShareItem(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public ShareItem(JSONObject json) {
        shareId = json.optString("id", null);
        type = json.optInt("type");
        name = json.optString("name", null);
        title = json.optString("title", null);
        subtitle = json.optString("subtitle", null);
        description = json.optString("desc", null);
        size = json.optLong("size");
        path = json.optString("path", null);
        url = json.optString("url", null);
        thumbKey = json.optString("thumb", null);
        packageName = json.optString("pkg", null);
        fileId = json.optString("fid", null);
        gainsCount = json.optInt("gains");
        wantsCount = json.optInt("wants");
        hitCount = json.optInt("hits");
        hot = json.optBoolean("hot");
        fresh = json.optBoolean("new");
        shareTime = json.optLong("ct");
    }

    public String getShareId() {
        return shareId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * The title the sharer gave, else the name.
     */
    public String getTitle() {
        return TextUtils.isEmpty(title) ? name : title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public String getThumbKey() {
        return thumbKey;
    }

    /**
     * The thumbnail on the image server, or null without one.
     */
    public String getThumbUrl() {
        return TextUtils.isEmpty(thumbKey) ? null : ImageUploader.imagePath(thumbKey, false);
    }

    /**
     * Where the thumbnail is kept on this device once fetched, or null without one.
     */
    public String getThumbPath() {
        return TextUtils.isEmpty(thumbKey) ? null : AvatarFileManager.getInstance().getThumbPath(thumbKey);
    }

    public int getGainsCount() {
        return gainsCount;
    }

    public int getWantsCount() {
        return wantsCount;
    }

    public int getHitCount() {
        return hitCount;
    }

    public boolean isHot() {
        return hot;
    }

    public boolean isNew() {
        return fresh;
    }

    public long getShareTime() {
        return shareTime;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", shareId);
            json.put("type", type);
            json.put("name", name);
            json.put("title", title);
            json.put("subtitle", subtitle);
            json.put("desc", description);
            json.put("size", size);
            json.put("path", path);
            json.put("url", url);
            json.put("thumb", thumbKey);
            json.put("pkg", packageName);
            json.put("fid", fileId);
            json.put("gains", gainsCount);
            json.put("wants", wantsCount);
            json.put("hits", hitCount);
            json.put("hot", hot);
            json.put("new", fresh);
            json.put("ct", shareTime);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Two items are the same share when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ShareItem) {
            return shareId != null && shareId.equals(((ShareItem) o).shareId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return shareId != null ? shareId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
