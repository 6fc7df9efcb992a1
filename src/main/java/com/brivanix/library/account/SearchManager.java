/*
 * Runs user and resource searches through a lazily created singleton. Optional arguments become a
 * parameter map, the map becomes a query string, and the URL is either fetched with executeSync
 * (searchUsersSync) or enqueued as a GET. Queued user results, including the top list, go through
 * one shared UserListParser, and resource results go through one shared ResourceListParser. Both
 * parsers are created in the constructor.
 */
package com.brivanix.library.account;

import android.net.Uri;
import android.text.TextUtils;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchManager {
	private static final String TAG = "SearchManager";
	private static final String USER_SEARCH_PATH = "/v5/users/search";
	private static final String RESOURCE_SEARCH_PATH = "/v5/resources/search";

	public static final String TOP_DANAS_PATH = "/v5/topdanas";
	/**
	 * Created once in the constructor and reused by every queued request.
	 */
	private ParsedRequest.ResponseParser<List<UserItem>> userListParser;
	private ParsedRequest.ResponseParser<List<ResourceItem>> resourceListParser;

	private static SearchManager instance = null;

	public synchronized static SearchManager getInstance() {
		if (instance == null)
			instance = new SearchManager();
		return instance;
	}

	private SearchManager() {
		resourceListParser = new ResourceListParser(this);
		userListParser = new UserListParser(this);
	}

	/**
	 * The first pair gets "?" and later ones "&". Keys are appended as given and values are
	 * URL-encoded, in the map's iteration order. Example: {n=bob, limit=20} can give
	 * "/v5/users/search?n=bob&limit=20".
	 */
	private String buildUserUrl(Map<String, String> params) {

		// A null or empty map yields the bare path with no "?".
		if (params == null || params.isEmpty()) {
			return USER_SEARCH_PATH;
		}

		StringBuilder sb = new StringBuilder(USER_SEARCH_PATH);
		boolean applyQuestion = true;
		for (String key : params.keySet()) {
			if (applyQuestion) {
				sb.append("?" + key + "=" + Uri.encode(params.get(key)));
				applyQuestion = false;
			} else {
				sb.append("&" + key + "=" + Uri.encode(params.get(key)));
			}
		}
		return sb.toString();
	}

	/**
	 * Same scheme as buildUserUrl, on the resource search path, but values are appended as given.
	 */
	private String buildResourceUrl(Map<String, String> params) {

		if (params == null || params.isEmpty()) {
			return RESOURCE_SEARCH_PATH;
		}

		StringBuilder sb = new StringBuilder(RESOURCE_SEARCH_PATH);
		boolean applyQuestion = true;
		// The parameters come from a HashMap, so their order in the URL is not fixed.
		for (String key : params.keySet()) {
			if (applyQuestion) {
				sb.append("?" + key + "=" + params.get(key));
				applyQuestion = false;
			} else {
				sb.append("&" + key + "=" + params.get(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Null name or zone is left out. limit and offset are sent when they are zero or more, so -1
	 * leaves them out: ("bob", null, 20, -1) gives only n=bob and limit=20.
	 */
	private String buildUserSearchUrl(String name, String zone, int limit, int offset) {
		Map<String, String> params = new HashMap<String, String>();
		if (name != null)
			params.put("n", name);
		if (zone != null)
			params.put("z", zone);
		if (limit >= 0)
			params.put("limit", limit + "");
		if (offset >= 0)
			params.put("offset", offset + "");
		return buildUserUrl(params);
	}

	/**
	 * A null name yields the bare resource path.
	 */
	private String buildResourceSearchUrl(String resName) {
		Map<String, String> params = new HashMap<String, String>();
		if (resName != null)
			params.put("n", resName);
		return buildResourceUrl(params);
	}

	/**
	 * Expects the body to be a top-level JSON array, unlike the queued parsers, which read an
	 * object with "#s" and "data". It returns null when the response is unsuccessful, the body is
	 * empty, or the body is not an array. A VolleyError from executeSync propagates to the caller.
	 */
	public JSONArray searchUsersSync(String name, String zone, int limit, int offset) throws VolleyError {

		String path = buildUserSearchUrl(name, zone, limit, offset);
		// method 0: GET
		BaseUrlStringRequest request = new BaseUrlStringRequest(0, path);
		Response<String> response = RequestManager.executeSync(request);
		if (response.isSuccess()) {
			DebugLog.debug(TAG, "response.result," + response.result);
			try {
				if (!TextUtils.isEmpty(response.result)) {
					JSONArray jsonArray = new JSONArray(response.result);
					return jsonArray;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public void searchUsers(String name, String zone, int limit, int offset,
			ParsedRequest.ResponseListener<List<UserItem>> listener) {
		String path = buildUserSearchUrl(name, zone, limit, offset);
		// Uses the same URL as the sync variant, but parses through userListParser and enqueues
		// without a tag.
		ParsedRequest<List<UserItem>> request = new ParsedRequest<List<UserItem>>(0, path, userListParser,
				listener);
		RequestManager.enqueue(null, request);
	}

	public void searchResources(String name, ParsedRequest.ResponseListener<List<ResourceItem>> listener) {
		String path = buildResourceSearchUrl(name);
		ParsedRequest<List<ResourceItem>> request = new ParsedRequest<List<ResourceItem>>(0, path,
				resourceListParser, listener);
		RequestManager.enqueue(null, request);
	}

	public void fetchTopDanas(ParsedRequest.ResponseListener<List<UserItem>> listener) {
		// Reuses the user list parser, so the top list must have the same "#s"/"data" shape.
		ParsedRequest<List<UserItem>> request = new ParsedRequest<List<UserItem>>(0, TOP_DANAS_PATH,
				userListParser, listener);
		RequestManager.enqueue(null, request);
	}

	public static class UserItem {
		public String id;
		public String name;

		public UserItem() {

		}

		/**
		 * optString turns a missing key into "" rather than null.
		 */
		public UserItem(JSONObject json) {
			id = json.optString("_id");
			name = json.optString("n");
		}
	}

	public static class ResourceItem {
		public String id;
		public String resourceId;

		/**
		 * Reads "id" and "rid"; a missing key becomes "".
		 */
		public ResourceItem(JSONObject json) {
			id = json.optString("id");
			resourceId = json.optString("rid");
		}

	}
}
