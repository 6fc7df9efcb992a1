package com.brivanix.library.rank;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.api.ApiException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rankings kept on the device, in the "rankings" preferences: the covers under "home" and each
 * ranking under its cover id. The ranked files are also what marks a shared item as "top".
 */
public class AppInfoLookup {
    private static final String PREFS_NAME = "rankings";
    private static final String HOME = "home";

    private final SharedPreferences prefs;

    public AppInfoLookup() {
        prefs = GlobalState.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasRanking(String id) {
        return prefs.contains(id);
    }

    public boolean contains(String id) {
        return hasRanking(id);
    }

    public boolean isCached(String id) {
        return hasRanking(id);
    }

    /**
     * Fetches the covers from the server and keeps them under "home".
     */
    public void loadHome() throws ApiException {
        JSONArray array = new JSONArray();
        for (RankCover cover : RankListFetcher.fetchCovers()) {
            array.put(cover.toJson());
        }
        prefs.edit().putString(HOME, array.toString()).commit();
    }

    public void loadCovers() throws ApiException {
        loadHome();
    }

    public void refresh() throws ApiException {
        loadHome();
    }

    public List<RankCover> getCovers() {
        List<RankCover> covers = new ArrayList<RankCover>();
        try {
            JSONArray array = new JSONArray(prefs.getString(HOME, "[]"));
            for (int i = 0; i < array.length(); i++) {
                covers.add(new RankCover(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }
        return covers;
    }

    /**
     * Keeps a fetched ranking (HcInfo for type 1, RankItem otherwise) under its cover id.
     */
    public void saveRanking(String id, int type, String rankParam, List list) {
        JSONObject json = new JSONObject();
        try {
            json.put("t", type);
            json.put("p", rankParam);
            JSONArray array = new JSONArray();
            for (Object item : list) {
                array.put(new JSONObject(item.toString()));
            }
            json.put("list", array);
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(id, json.toString()).commit();
    }

    /**
     * As saveRanking, for the first page of the ranking of a cover type.
     */
    public void saveList(String id, int page, int type, List list) {
        saveRanking(id, type, null, list);
    }

    /**
     * The stored ranking of a cover: HcInfo items for a file ranking, RankItem items otherwise;
     * null when none is stored.
     */
    public List getList(String id) {
        String text = prefs.getString(id, null);
        if (text == null) {
            return null;
        }
        List list = new ArrayList();
        try {
            JSONObject json = new JSONObject(text);
            boolean files = json.optInt("t") == 1;
            JSONArray array = json.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(files ? new HcInfo(o) : new RankItem(o));
            }
        } catch (JSONException e) {
        }
        return list;
    }

    public List getFileRanking(String id) {
        return getList(id);
    }

    public List getUserRanking(String id) {
        return getList(id);
    }

    public List getCachedList(String id) {
        return getList(id);
    }

    /**
     * The ranked file shared under key in any stored file ranking, or null when it ranks nowhere.
     */
    public static Object find(String key) {
        if (key == null) {
            return null;
        }
        AppInfoLookup lookup = new AppInfoLookup();
        for (RankCover cover : lookup.getCovers()) {
            if (cover.type != 1) {
                continue;
            }
            List list = lookup.getList(String.valueOf(cover.id));
            for (int i = 0; list != null && i < list.size(); i++) {
                HcInfo info = (HcInfo) list.get(i);
                if (key.equals(info.key) || key.equals(info.packageName)) {
                    return info;
                }
            }
        }
        return null;
    }

    public static Object findTopItem(String key) {
        return find(key);
    }

    public static Object findTopApp(String key) {
        return find(key);
    }
}
