/*
 * Turns a hotkeys JSON response into pinned TagItem entries and stores them in the
 * HotkeyRepository that created the parser. The request layer calls parse, which hands the raw
 * body to parseHotkeys. The list it builds is both the return value and the repository's cached
 * copy.
 */
package com.brivanix.library.account;

import com.brivanix.library.f.tags.TagItem;
import com.brivanix.library.net.request.ParsedRequest;
import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HotkeyParser implements ParsedRequest.ResponseParser {
    final HotkeyRepository repository;

    HotkeyParser(HotkeyRepository repository) {
        this.repository = repository;
    }

    @Override
    public Object parse(String str, NetworkResponse headers, String url) {
        return parseHotkeys(str, headers, url);
    }

    public List<TagItem> parseHotkeys(String str, NetworkResponse headers, String url){
        ArrayList<TagItem> re = new ArrayList<TagItem>();
        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONArray array = jsonObject.optJSONArray("data");
            for (int i = 0; array != null && i < array.length(); i++) {
                // The array position becomes the first TagItem argument; for example, data
                // ["a","b"] yields tags 0 "a" and 1 "b", each pinned and with -1 as the last
                // value.
                TagItem tag = new TagItem(i, TagItem.TYPE_PINNED, array.getString(i), -1);
                re.add(tag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Items read before a JSONException are still kept and cached. A body without a "data"
        // array caches nothing, so the next fetchHotkeys call asks the server again.
        repository.hotkeys.addAll(re);

        return re;
    }
}
