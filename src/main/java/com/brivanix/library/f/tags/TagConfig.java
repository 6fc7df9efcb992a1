/*
 * Builds lists from JSON strings that ConfigManager holds under the keys otags, black and
 * interest: pinned tags with a locale-chosen name, plain blacklist strings, and interest items.
 * Tag names come from getLocalized, which looks inside each tag object for a language key and then
 * a region key. A missing or empty config value yields an empty list. A parse error ends the loop
 * and returns the items added before it.
 */
package com.brivanix.library.f.tags;

import android.text.TextUtils;

import com.brivanix.library.account.ConfigManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagConfig {

    // Returns the value stored under the locale's language and country, falling back to Locale.US
    public static Object getLocalized(JSONObject tags, Locale locale) throws JSONException {
        // Expects a nested shape such as {"zh":{"CN":"A","TW":"B"}}, with language keys at the top
        // and region keys below, both compared ignoring case and taken in key iteration order. For
        // zh_TW this returns B; for a locale with no country, the first region under the matching
        // language wins.
        Iterator<String> langIt = tags.keys();
        Iterator<String> regionIt;
        JSONObject regTags;

        final String language = locale.getLanguage();
        final String region = locale.getCountry();
        String lang, reg;
        while (langIt.hasNext()) {
            lang = langIt.next();
            if (lang.equalsIgnoreCase(language)) {
                // getJSONObject throws JSONException when the matching language key holds a
                // non-object value, which ends the whole lookup.
                regTags = tags.getJSONObject(lang);
                regionIt = regTags.keys();
                while (regionIt.hasNext()) {
                    reg = regionIt.next();
                    if (TextUtils.isEmpty(region) || reg.equalsIgnoreCase(region)) {
                        return regTags.get(reg);
                    }
                }
            }
        }
        // Retries once with en_US; the recursive call has a locale equal to US, so it returns null
        // instead of recursing again.
        if (!locale.equals(Locale.US)) {
            return getLocalized(tags, Locale.US);
        }
        return null;
    }

    public static List<TagItem> getTags() {
        List<TagItem> result = new ArrayList<TagItem>();
        String json = ConfigManager.getInstance().getConfigValue("otags");
        if (!TextUtils.isEmpty(json)) {
            Locale locale = Locale.getDefault();
            JSONArray jsonTags = null;
            try {
                jsonTags = new JSONArray(json);
                for (int i = 0; i < jsonTags.length(); i++) {
                    JSONObject jsonTag = jsonTags.getJSONObject(i);
                    // optInt gives 0 when _id or g is missing.
                    final int id = jsonTag.optInt("_id");
                    final int weight = jsonTag.optInt("g");
                    // The cast throws ClassCastException if the localized value is not a string;
                    // the catch below takes any Exception, so this stops the loop and keeps the
                    // tags added so far.
                    final String name = (String) getLocalized(jsonTag, locale);

                    if (name != null) {
                        // A tag with no name for the device locale or for en_US is skipped, and
                        // every kept tag is typed pinned.
                        result.add(new TagItem(id, TagItem.TYPE_PINNED, name, weight));
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static List<String> getBlacklist() {
        List<String> set = new ArrayList<String>();
        String json = ConfigManager.getInstance().getConfigValue("black");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    set.add(arr.getString(i));
                }
            } catch (JSONException e) {
            }
        }
        return set;
    }

    public static List<InterestItem> getInterests() {
        List<InterestItem> interests = new ArrayList<InterestItem>();
        String json = ConfigManager.getInstance().getConfigValue("interest");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray arr = new JSONArray(json);
                JSONObject jsonO;
                for (int i = 0; i < arr.length(); i++) {
                    // Each element is read as text and parsed again, so elements stored as
                    // JSON-encoded strings are accepted; a missing field gives optString's empty
                    // default.
                    jsonO = new JSONObject(arr.getString(i));
                    InterestItem item = new InterestItem();
                    item.id = jsonO.optInt("_id");
                    item.title = jsonO.optString("t");
                    item.thumb = jsonO.optString("th");
                    item.thumb1 = jsonO.optString("th1");
                    interests.add(item);
                }
            } catch (JSONException e) {
            }
        }
        return interests;
    }

    public static int getTagVersion() {
        return ConfigManager.getInstance().getChannelVersion();
    }

}
