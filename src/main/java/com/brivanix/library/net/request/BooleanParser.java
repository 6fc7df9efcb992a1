/*
 * Maps a response to true only when the HTTP status is exactly 200, ignoring body and url, so 201
 * or 204 give false.
 */
package com.brivanix.library.net.request;

final class BooleanParser implements ParsedRequest.ResponseParser<Boolean> {
	@Override
	public Boolean parse(String response, com.android.volley.NetworkResponse httpResponse, String url) {
		return parseBoolean(response, httpResponse, url);
	}

	public Boolean parseBoolean(String response, com.android.volley.NetworkResponse httpResponse, String url) {
		if (httpResponse.statusCode == 200) {
			return true;
		}
		return false;
	}
}
