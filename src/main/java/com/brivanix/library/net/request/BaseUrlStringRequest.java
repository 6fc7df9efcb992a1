/*
 * Builds a string request whose body is decoded with the charset named in the response headers.
 * The result is cached with this request's cacheTime and maxCacheAge, under a key that differs per
 * account.
 */
package com.brivanix.library.net.request;

import com.brivanix.library.account.AccountManager;
import com.google.volley.Request;
import com.google.volley.Response;
import com.google.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class BaseUrlStringRequest extends Request<String> {
	public BaseUrlStringRequest(final int method, final String url) {
		super(method, url, null);
	}

	@Override
	protected void deliverResult(String response, boolean isSoftError) {
		
	}

	@Override
	protected Response<String> parseResponse(com.android.volley.NetworkResponse response) {
		String parsed;
		// An unsupported charset name makes the String constructor throw
		// UnsupportedEncodingException, so the body is then decoded with the platform default
		// charset.
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response, cacheTime, maxCacheAge));
	}
	
	@Override
	public String getCacheKey() {
		// The user id prefix gives the same getUrl() a different value for each account.
		return AccountManager.getUserId() + getUrl();
	}
}
