/*
 * Replacement for the app's Volley fork (com.google.volley.toolbox): HttpHeaderParser. The
 * served parser reads the answer's headers; the fork's form also takes the
 * request's cache time and longest cache age (ms), which, when set, decide how long the answer
 * is fresh and how long it is kept.
 */
package com.google.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {

	public static String parseCharset(Map<String, String> headers) {
		return com.android.volley.toolbox.HttpHeaderParser.parseCharset(headers);
	}

	public static Cache.Entry parseCacheHeaders(NetworkResponse response, long cacheTime, long maxCacheAge) {
		Cache.Entry entry = com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response);
		if (entry != null && cacheTime > 0) {
			long now = System.currentTimeMillis();
			entry.softTtl = now + cacheTime;
			entry.ttl = now + Math.max(cacheTime, maxCacheAge);
		}
		return entry;
	}
}
