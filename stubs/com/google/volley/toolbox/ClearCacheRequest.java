/*
 * Replacement for the app's Volley fork (com.google.volley.toolbox): ClearCacheRequest. Once
 * the queue takes it, it empties the cache and posts the callback to the
 * main thread, as the served Volley's ClearCacheRequest does; it never goes to the network.
 */
package com.google.volley.toolbox;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.google.volley.Request;
import com.google.volley.Response;

public class ClearCacheRequest extends Request<Object> {

	private final Cache cache;

	private final Runnable callback;

	public ClearCacheRequest(Cache cache, Runnable callback) {
		super(Method.GET, null, null);
		this.cache = cache;
		this.callback = callback;
	}

	@Override
	public boolean isCanceled() {
		// The cache dispatcher asks this first; the request then ends without a network call.
		cache.clear();
		if (callback != null) {
			new Handler(Looper.getMainLooper()).postAtFrontOfQueue(callback);
		}
		return true;
	}

	@Override
	public Priority getPriority() {
		return Priority.IMMEDIATE;
	}

	@Override
	protected Response<Object> parseResponse(NetworkResponse response) {
		return null;
	}

	@Override
	protected void deliverResult(Object response, boolean isSoftError) {
	}
}
