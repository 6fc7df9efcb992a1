/*
 * Holds per-source-site counts read from JSON. The constructor reads each field with opt* calls,
 * so an absent key becomes 0 or "" rather than an error. parse builds one instance per array
 * element, in array order.
 */
package com.rallero.video.crack.soku;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SokuItemcount {

    public long extracount;
    public String latest;
    public long playcount;
    public String sourceSite;
    public String supportpf;
    public long trailcount;

    public SokuItemcount(JSONObject json) {
        playcount = json.optLong("playcount");
        extracount = json.optLong("extracount");
        trailcount = json.optLong("trailcount");
        sourceSite = json.optString("sourceSite");
        supportpf = json.optString("supportpf");
        latest = json.optString("latest");
    }

    /**
     * An element that is not a JSON object is logged and skipped, so the result can be shorter
     * than the input; an empty array gives an empty list, never null.
     */
    public static List<SokuItemcount> parse(JSONArray subFormats) {
        List<SokuItemcount> list = new ArrayList<SokuItemcount>();
        for (int i = 0; i < subFormats.length(); i++) {
            try {
                JSONObject jsonObj = subFormats.getJSONObject(i);
                SokuItemcount count = new SokuItemcount(jsonObj);
                if (count != null) {
                    list.add(count);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

}
