/*
 * Parses the subscribed album ids for AlbumManager.loadSubscribedAlbums and stores them through
 * saveSubscribedAlbums, which replaces every stored flag.
 */
package com.brivanix.library.account;

import android.text.TextUtils;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.ParsedRequest;
import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SubscribedAlbumsParser implements ParsedRequest.ResponseParser<List<Long>> {

	final AlbumManager albumManager;

	SubscribedAlbumsParser(AlbumManager albumManager) {
		this.albumManager = albumManager;
	}

	@Override
	public List<Long> parse(String response, NetworkResponse networkResponse, String url) {
		return parseSubscribedAlbums(response, networkResponse, url);
	}

	/**
	 * An empty response, or one without "data", saves an empty list and so clears every flag. A
	 * JSON error returns the ids read so far without saving, so the stored flags stay as they
	 * were. For example, "data":[5,"x"] returns [5] and leaves the preferences unchanged.
	 */
	public List<Long> parseSubscribedAlbums(String response, NetworkResponse networkResponse, String url) {
		DebugLog.debug(AlbumManager.TAG, "data " + response);

		List<Long> result = new ArrayList<Long>();
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				JSONArray array = jsonObj.optJSONArray("data");
				if (array != null) {
					for (int count = 0; count < array.length(); count++) {
						result.add(array.getLong(count));
					}
				}
			} catch (JSONException e) {
				DebugLog.debug(AlbumManager.TAG, "unparsable subscribed albums response");
				return result;
			}
		}
		albumManager.saveSubscribedAlbums(result);
		return result;
	}
}
