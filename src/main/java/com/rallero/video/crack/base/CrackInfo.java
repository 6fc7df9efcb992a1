/*
 * Holds one entry's URLs, two keys and two metadata strings, and converts it to and from a JSON
 * object with short field names. Equality and hashing use only url and key, so entries that differ
 * only in metadata compare equal.
 */
package com.rallero.video.crack.base;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CrackInfo {

    public String url;

    public String key;

    public String key2;

    public String metaData;

    public String metaData2;

    public String thumbUrl;

    public String uniqueKey;

    public String segThumbUrl;

    public boolean checkUrl = true;

    public CrackInfo() {
    }

    /**
     * Absent keys leave fields null because optString gets a null fallback; checkUrl keeps its
     * default true since it is never read from JSON.
     */
    public CrackInfo(JSONObject json) {
        url = json.optString("u", null);
        key = json.optString("k1", null);
        key2 = json.optString("k2", null);
        metaData = json.optString("m1", null);
        metaData2 = json.optString("m2", null);
        thumbUrl = json.optString("th", null);
        uniqueKey = json.optString("uk", null);
        segThumbUrl = json.optString("st", null);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null && obj instanceof CrackInfo) {
            CrackInfo other = (CrackInfo) obj;
            if (TextUtils.equals(this.url, other.url)
                    && TextUtils.equals(this.key, other.key)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Built lazily and cached; null parts become the text null, e.g. url "a", key null, metaData2
     * "b" gives "u:ak:nullm2:b".
     */
    public String getUniqueKey() {
        if (uniqueKey == null) {
            uniqueKey = "u:" + this.url + "k:" + this.key + "m2:"
                    + this.metaData2;
        }
        return uniqueKey;
    }

    @Override
    public int hashCode() {
        // Sums the two field hashes to match equals; a null field adds nothing.
        int hashCode = 0;
        if (this.url != null) {
            hashCode += this.url.hashCode();
        }
        if (this.key != null) {
            hashCode += this.key.hashCode();
        }
        return hashCode;
    }

    /**
     * to json object
     */
    public JSONObject toJson() {
        // Null fields are left out of the object; uniqueKey appears only if it was set or
        // getUniqueKey ran first.
        JSONObject json = new JSONObject();
        try {
            json.put("u", url);
            json.put("k1", key);
            json.put("k2", key2);
            json.put("m1", metaData);
            json.put("m2", metaData2);
            json.put("th", thumbUrl);
            json.put("uk", uniqueKey);
            json.put("st", segThumbUrl);
        } catch (JSONException e) {
        }
        return json;
    }
}
