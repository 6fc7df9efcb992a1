/*
 * Turns a JSON array of objects into AlbumId values, keeping only entries with a non-blank
 * albumId.
 */
package com.brivanix.zapya.video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumId {
    public String albumId;

    public AlbumId() {

    }

    public AlbumId(JSONObject jo) {
        // optString returns an empty string when the key is absent, so parseAlbumIds drops such
        // entries as blank.
        albumId = jo.optString("albumId");
    }

    public static List<AlbumId> parseAlbumIds(JSONArray array) {
        List<AlbumId> ids = new ArrayList<AlbumId>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jo = array.getJSONObject(i);
                AlbumId id = new AlbumId(jo);
                if (!VideoSiteUtil.isBlank(id.albumId)) {
                    ids.add(id);
                }
            } catch (JSONException e) {
                // A non-object element is logged and skipped, and the loop goes on.
                e.printStackTrace();
            }

        }
        return ids;
    }

}
