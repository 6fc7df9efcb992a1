/*
 * Replacement for the app's Volley fork (com.google.volley): Response, carrying the
 * result (a), cache entry (b), error (c) and the answer's headers (e, the fork's own field).
 */
package com.google.volley;

import com.android.volley.Cache;

import java.util.Map;

public class Response<T> {

	public final T a;

	public final Cache.Entry b;

	public final VolleyError c;

	public Map<String, String> e;

	private Response(T result, Cache.Entry entry, VolleyError error) {
		a = result;
		b = entry;
		c = error;
	}

	public static <T> Response<T> a(T result, Cache.Entry entry) {
		return new Response<T>(result, entry, null);
	}

	public static <T> Response<T> a(VolleyError error) {
		return new Response<T>(null, null, error);
	}

	public boolean a() {
		return c == null;
	}
}
