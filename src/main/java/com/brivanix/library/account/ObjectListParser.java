/*
 * Builds a list of Video objects from a response's "data" field, as the parser for an AlbumCardApi
 * request. It holds a reference to that AlbumCardApi.
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Video;
import com.android.volley.NetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ObjectListParser implements ParsedRequest.ResponseParser<List<Video>> {

	final AlbumCardApi parent;

	ObjectListParser(AlbumCardApi albumCardApi) {

		this.parent = albumCardApi;
	}

	@Override
	public List<Video> parse(String response, NetworkResponse networkResponse, String url) {
		return parseObjectList(response, networkResponse, url);
	}

	/**
	 * "data" is read as text and parsed again as an array. When it is missing, optString gives "",
	 * parsing throws, and the result is an empty list. A failure partway through keeps the videos
	 * added so far.
	 */
	public List<Video> parseObjectList(String response, NetworkResponse networkResponse, String url) {
		List<Video> result = new ArrayList<Video>();
		try {
			JSONObject jsonObj = new JSONObject(response);
			String content = jsonObj.optString("data");
			JSONArray jsonArray = new JSONArray(content);
			for (int i = 0; i < jsonArray.length(); i++) {
				result.add(new Video(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
