/*
 * Receives the server time offset as a Long and hands it to handleServerTime. Errors are not acted
 * on. ServerTimeParser is what sets the shared offset.
 */
package com.brivanix.zapya.activity;

import com.brivanix.library.net.request.ParsedRequest;
import com.google.volley.VolleyError;

final class ServerTimeCallback implements ParsedRequest.ResponseListener{

	@Override
	public void onSuccess(Object response, String cacheKey,
			boolean responseDelivered) {
		handleServerTime((Long)response, cacheKey, responseDelivered);
		
	}
	
	public void handleServerTime(Long offset, String cacheKey, boolean responseDelivered) {

	}
	@Override
	public void onError(String key, VolleyError error) {
	}

}
