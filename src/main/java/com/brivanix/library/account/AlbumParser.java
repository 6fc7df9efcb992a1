/*
 * Turns a single-album response into an Album for AlbumManager.loadAlbum, reading the "data"
 * object.
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Album;
import com.android.volley.NetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

class AlbumParser implements ParsedRequest.ResponseParser<Album> {

	final AlbumManager albumManager;

	AlbumParser(AlbumManager albumManager) {
		this.albumManager = albumManager;
	}

	@Override
	public Album parse(String response, NetworkResponse networkResponse, String url) {
		return parseAlbum(response, networkResponse, url);
	}

	/**
	 * A body that is not JSON gives null. A body without "data" still builds an Album, from a null
	 * object.
	 */
	public Album parseAlbum(String response, NetworkResponse networkResponse, String url) {
		Album album = null;
		try {
			JSONObject jsonObj = new JSONObject(response);
			album = new Album(jsonObj.optJSONObject("data"));
		} catch (JSONException e) {
		}
		return album;
	}

}
