/*
 * Replacement for the app's Volley fork (com.google.volley): RequestQueue, the served Volley's
 * queue with the fork's synchronous executeSync(Request) and the fork's addRequest(Request), which
 * applies the request's expire / force-refresh settings to the cache before adding it.
 */
package com.google.volley;

import com.android.volley.Cache;
import com.google.volley.toolbox.BasicNetwork;

public class RequestQueue extends com.android.volley.RequestQueue {

	private final Cache cache;

	private final BasicNetwork network;

	public RequestQueue(Cache cache, BasicNetwork network) {
		super(cache, network);
		this.cache = cache;
		this.network = network;
	}

	public <T> Request<T> addRequest(Request<T> request) {
		if (request.forceRefresh || request.expire) {
			// A forced refresh drops the cached answer; expire keeps it for delivery while refreshing.
			cache.invalidate(request.getCacheKey(), request.forceRefresh);
		}
		add(request);
		return request;
	}

	/**
	 * Runs the request on the calling thread and returns its parsed answer.
	 */
	public Response<String> executeSync(Request<String> request) throws VolleyError {
		return request.parse(network.perform(request));
	}
}
