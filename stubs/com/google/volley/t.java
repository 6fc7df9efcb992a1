/*
 * Replacement for the app's Volley fork (com.google.volley): Response under its obfuscated name:
 * result (a), cache entry (b), error (c) and the answer's headers (e, the fork's own field).
 */
package com.google.volley;

import java.util.Map;

public class t<T> {

	public final T a;

	public final b_2.Entry b;

	public final VolleyError c;

	public Map<String, String> e;

	private t(T result, b_2.Entry entry, VolleyError error) {
		a = result;
		b = entry;
		c = error;
	}

	public static <T> t<T> a(T result, b_2.Entry entry) {
		return new t<T>(result, entry, null);
	}

	public static <T> t<T> a(VolleyError error) {
		return new t<T>(null, null, error);
	}

	public boolean a() {
		return c == null;
	}
}
