/*
 * Turns a resource-search response into ResourceItems for SearchManager.searchResources.
 */
package com.brivanix.library.account;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.ParsedRequest;
import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ResourceListParser implements ParsedRequest.ResponseParser<List<SearchManager.ResourceItem>> {
	final SearchManager searchManager;

	ResourceListParser(SearchManager searchManager) {
		this.searchManager = searchManager;
	}

	@Override
	public List<SearchManager.ResourceItem> parse(String response, NetworkResponse networkResponse, String url) {
		return parseResourceList(response, networkResponse, url);
	}

	/**
	 * The loop count comes from "#s", not from the array length. With "#s" 3 and two elements, two
	 * items are kept and the out-of-range error is logged. A missing "#s" reads as 0 and gives an
	 * empty list. A missing "data" throws on the first read, and that is caught as well.
	 */
	public List<SearchManager.ResourceItem> parseResourceList(String response, NetworkResponse networkResponse,
			String url) {
		// Logs the full response at error level for every parse.
		DebugLog.error("SearchManager", "onParse : " + response);
		List<SearchManager.ResourceItem> resourceList = new ArrayList<SearchManager.ResourceItem>();
		try {
			JSONObject jsonResult = new JSONObject(response);
			long total = jsonResult.optLong("#s");
			JSONArray resourceArray = jsonResult.optJSONArray("data");
			for (int i = 0; i < total; i++) {
				resourceList.add(new SearchManager.ResourceItem(resourceArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			DebugLog.error("SearchManager", e.getMessage());

		}
		return resourceList;
	}
}
