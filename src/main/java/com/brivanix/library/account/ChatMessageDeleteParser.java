/*
 * Converts the response to AlbumManager.removeChatMessage's DELETE into a Boolean for its
 * listener.
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.android.volley.NetworkResponse;

class ChatMessageDeleteParser implements ParsedRequest.ResponseParser<Boolean> {

	final AlbumManager albumManager;

	ChatMessageDeleteParser(AlbumManager albumManager) {
		this.albumManager = albumManager;
	}

	@Override
	public Boolean parse(String response, NetworkResponse networkResponse, String url) {
		return parseDeleteResult(response, networkResponse, url);
	}

	/**
	 * The body is ignored, and only status 200 counts as success, so a 204 reply yields false.
	 */
	public Boolean parseDeleteResult(String response, NetworkResponse networkResponse, String url) {
		return networkResponse.statusCode == 200;
	}
}
