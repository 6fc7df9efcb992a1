package com.brivanix.library.rank;

import android.net.Uri;
import android.text.TextUtils;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the rankings, on the calling thread: the covers, the file and user rankings,
 * a user's own place, and the users holding a ranked file.
 */
public class RankListFetcher {
    private static final String RANKS_PATH = "/v7/ranks";
    private static final String FILE_RANKS_PATH = "/v7/ranks/files";
    private static final String USER_RANKS_PATH = "/v7/ranks/users";
    private static final String HC_USERS_PATH_FORMAT = "/v7/hcs/%s/users";
    private static final String HC_DANAS_PATH_FORMAT = "/v7/hcs/%s/danas";

    public RankListFetcher() {
    }

    /**
     * The ranking of a cover type: type 1 files, any other type users.
     */
    public List fetch(int type) throws ApiException {
        return type == 1 ? fetchFileRanking(null) : fetchUserRanking();
    }

    public static List<RankCover> fetchCovers() throws ApiException {
        JSONArray array = getArray(RANKS_PATH);
        List<RankCover> covers = new ArrayList<RankCover>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                covers.add(new RankCover(o));
            }
        }
        return covers;
    }

    /**
     * The file ranking of a cover, asked with its rankParam (none for the default one).
     */
    public static List<HcInfo> fetchFileRanking(String rankParam) throws ApiException {
        String path = TextUtils.isEmpty(rankParam) ? FILE_RANKS_PATH : FILE_RANKS_PATH + "?p=" + Uri.encode(rankParam);
        JSONArray array = getArray(path);
        List<HcInfo> list = new ArrayList<HcInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                list.add(new HcInfo(o));
            }
        }
        return list;
    }

    public static List<RankItem> fetchUserRanking() throws ApiException {
        JSONArray array = getArray(USER_RANKS_PATH);
        List<RankItem> list = new ArrayList<RankItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                list.add(new RankItem(o));
            }
        }
        return list;
    }

    public static List<RankItem> fetchUserRankList() throws ApiException {
        return fetchUserRanking();
    }

    /**
     * The place of one user in the user ranking.
     */
    public static RankItem fetchUserRank(String uid) throws ApiException {
        try {
            return new RankItem(new JSONObject(get(USER_RANKS_PATH + "/" + uid)));
        } catch (JSONException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * The users holding the ranked file hcId.
     */
    public static List<HcUserItem> fetchUsers(String hcId) throws ApiException {
        return toUsers(getArray(String.format(HC_USERS_PATH_FORMAT, hcId)));
    }

    /**
     * The featured users ("danas") holding the ranked file hcId.
     */
    public static List<HcUserItem> fetchDanas(String hcId) throws ApiException {
        return toUsers(getArray(String.format(HC_DANAS_PATH_FORMAT, hcId)));
    }

    private static List<HcUserItem> toUsers(JSONArray array) {
        List<HcUserItem> users = new ArrayList<HcUserItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                users.add(new HcUserItem(o.optString("u")));
            }
        }
        return users;
    }

    private static JSONArray getArray(String path) throws ApiException {
        String body = get(path);
        try {
            return TextUtils.isEmpty(body) ? new JSONArray() : new JSONArray(body);
        } catch (JSONException e) {
            throw new ApiException(e.getMessage());
        }
    }

    private static String get(String path) throws ApiException {
        try {
            Response<String> response = RequestManager.executeSync(new BaseUrlStringRequest(0, path));
            if (!response.isSuccess()) {
                throw new ApiException("request failed: " + path);
            }
            return response.result;
        } catch (VolleyError e) {
            throw new ApiException(e.errorCode, e.getMessage());
        }
    }
}
