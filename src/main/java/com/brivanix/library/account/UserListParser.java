/*
 * Turns a user-search or top-list response into UserItems for SearchManager.searchUsers and
 * fetchTopDanas.
 */
package com.brivanix.library.account;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.ParsedRequest;
import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class UserListParser implements ParsedRequest.ResponseParser<List<SearchManager.UserItem>> {
	final SearchManager searchManager;

	UserListParser(SearchManager searchManager) {
		this.searchManager = searchManager;
	}

	@Override
	public List<SearchManager.UserItem> parse(String response, NetworkResponse networkResponse, String url) {
		return parseUserList(response, networkResponse, url);
	}

	/**
	 * As in ResourceListParser, "#s" sets the loop count. "#s" 0 gives an empty list even when
	 * "data" has entries, and a count larger than the array keeps the items read before the error.
	 * Every failure is caught and logged.
	 */
	public List<SearchManager.UserItem> parseUserList(String response, NetworkResponse networkResponse, String url) {
		DebugLog.error("SearchManager", "onParse : " + response);
		List<SearchManager.UserItem> userList = new ArrayList<SearchManager.UserItem>();
		try {
			JSONObject jsonResult = new JSONObject(response);
			long total = jsonResult.optLong("#s");
			JSONArray userArray = jsonResult.optJSONArray("data");
			for (int i = 0; i < total; i++) {
				userList.add(new SearchManager.UserItem(userArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			DebugLog.error("SearchManager", e.getMessage());

		}
		return userList;
	}

}
