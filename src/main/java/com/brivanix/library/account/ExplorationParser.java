/*
 * Parses the exploration reply into a list of ExplorationItem objects, each with its
 * ExplorationEpisode list, reading short JSON keys into named fields. A JSON error stops parsing
 * but keeps the items already built. An unparsable body yields an empty list, not null.
 */
package com.brivanix.library.account;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brivanix.library.net.request.ParsedRequest;
import com.android.volley.NetworkResponse;

class ExplorationParser implements ParsedRequest.ResponseParser {
    final ExplorationManager owner;

    ExplorationParser(ExplorationManager object) {
        owner = object;
    }

    @Override
    public Object parse(String response, NetworkResponse volleyResponse, String cacheSource) {
        return (Object)parseExplorations(response, volleyResponse, cacheSource);
    }

    public List<ExplorationManager.ExplorationItem> parseExplorations(String response, NetworkResponse volleyResponse, String cacheSource) {
        List<ExplorationManager.ExplorationItem> result = new ArrayList<ExplorationManager.ExplorationItem>();
        try {
            JSONObject json = new JSONObject(response);
            // data is read as a string and parsed again, so it may be a JSON array or a string
            // holding array text. A missing data gives "", which throws, so the empty list is
            // returned.
            JSONArray items = new JSONArray(json.optString("data"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.optJSONObject(i);
                ExplorationManager.ExplorationItem e = new ExplorationManager.ExplorationItem();
                // Missing string keys become "", not null.
                e.title = o.optString("sn");
                e.subtitle = o.optString("sh");
                e.link = o.optString("sl");
                e.channel = o.optString("ch");
                e.episodes = new ArrayList<ExplorationManager.ExplorationEpisode>();
                JSONArray h = o.optJSONArray("h");

                // A missing h array leaves episodes empty rather than null.
                for (int j = 0; h != null && j < h.length(); j++) {
                    ExplorationManager.ExplorationEpisode ep = new ExplorationManager.ExplorationEpisode();

                    JSONObject j_e = h.optJSONObject(j);
                    ep.name = j_e.optString("n");
                    ep.description = j_e.optString("d");
                    ep.thumbnail = j_e.optString("th");
                    ep.buttonLabel = j_e.optString("bu");
                    // A missing bc becomes 0.
                    ep.count = j_e.optLong("bc");

                    e.episodes.add(ep);
                }
                result.add(e);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
