/*
 * Replacement for the app's Volley fork (com.google.volley): Response, carrying the result,
 * cache entry, error and, the fork's own field, the answer's headers.
 */
package com.google.volley;

import com.android.volley.Cache;

import java.util.Map;

public class Response<T> {

	public final T result;

	public final Cache.Entry cacheEntry;

	public final VolleyError error;

	public Map<String, String> headers;

	private Response(T result, Cache.Entry entry, VolleyError error) {
		this.result = result;
		cacheEntry = entry;
		this.error = error;
	}

	public static <T> Response<T> success(T result, Cache.Entry entry) {
		return new Response<T>(result, entry, null);
	}

	public static <T> Response<T> error(VolleyError error) {
		return new Response<T>(null, null, error);
	}

	public boolean isSuccess() {
		return error == null;
	}
}
