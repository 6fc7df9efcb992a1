/*
 * Turns a popular-albums response into an AlbumPage for AlbumManager.loadPopularAlbums, reading
 * the albums from the "data" array.
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Album;
import com.android.volley.NetworkResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class AlbumPageParser implements ParsedRequest.ResponseParser<AlbumManager.AlbumPage> {

	final AlbumManager albumManager;

	AlbumPageParser(AlbumManager albumManager) {
		this.albumManager = albumManager;
	}

	@Override
	public AlbumManager.AlbumPage parse(String response, NetworkResponse networkResponse, String url) {
		return parseAlbumPage(response, networkResponse, url);
	}

	/**
	 * On HTTP 204 it returns hasData false, count 0 and an empty list. Otherwise a parse failure
	 * is only printed, and the albums added before the failure are kept. count is then set to the
	 * list size, so a four-element array that fails at the third element gives count 2.
	 */
	public AlbumManager.AlbumPage parseAlbumPage(String response, NetworkResponse networkResponse, String url) {
		AlbumManager.AlbumPage result = new AlbumManager.AlbumPage();
		if (networkResponse.statusCode == 204) {
			// no data
			result.hasData = false;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(response);
				JSONArray array = jsonObj.optJSONArray("data");
				if (array != null) {
					result.albums = new ArrayList<Album>();
					for (int count = 0; count < array.length(); count++) {
						result.albums.add(new Album(array.getJSONObject(count)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			result.count = result.albums.size();
		}
		return result;
	}

}
