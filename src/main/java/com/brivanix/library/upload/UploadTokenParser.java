/*
 * Turns a token response body into an UploadToken for asynchronous requests; when the body isn't
 * valid JSON it prints the stack trace and returns null.
 */
package com.brivanix.library.upload;

import com.brivanix.library.net.request.ParsedRequest;
import com.android.volley.NetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

class UploadTokenParser implements ParsedRequest.ResponseParser<UploadToken> {
	@Override
	public UploadToken parse(String json, NetworkResponse response,
			String charset) {
		UploadToken object = null;
		try {
			object = new UploadToken(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}
}
