/*
 * Replacement for the app's Volley fork (com.google.volley): Request, with the fork's own members
 * (a body or an entity, cache time and age, expire, force refresh, secure, the soft-error flag on
 * delivery, the network error listener). It is a request of the served Volley
 * (com.android.volley), whose queue, HTTP stack and cache run it.
 */
package com.google.volley;

import com.android.volley.NetworkResponse;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class Request<T> extends com.android.volley.Request<Object> {

	/**
	 * Cache time in ms: how long a cached answer is used before the server is asked again.
	 */
	protected long cacheTime;

	/**
	 * Longest age in ms that a cached answer is kept.
	 */
	protected long maxCacheAge;

	private NetworkErrorListener errorHook;

	private String body;

	private HttpEntity entity;

	private boolean secure;

	boolean expire;

	boolean forceRefresh;

	public Request(int method, String url, com.android.volley.Response.ErrorListener listener) {
		super(method, url, listener);
	}

	/**
	 * The cache key of a url, as getCacheKey() gives it by default.
	 */
	public static String cacheKeyForUrl(String url) {
		return url;
	}

	protected abstract Response<T> parseResponse(NetworkResponse response);

	/**
	 * isSoftError: the result is a cached answer that is being refreshed.
	 */
	protected abstract void deliverResult(T response, boolean isSoftError);

	public void deliverFailure(VolleyError error) {
		if (errorHook != null) {
			errorHook.parseNetworkError(error, this);
		}
	}

	public void setNetworkErrorListener(NetworkErrorListener hook) {
		errorHook = hook;
	}

	public Map<String, String> getRequestHeaders() throws AuthFailureError {
		return new HashMap<String, String>();
	}

	public boolean isSecure() {
		return secure;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public void setExpire(boolean expire) {
		this.expire = expire;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public void setMaxCacheAge(long maxCacheAge) {
		this.maxCacheAge = maxCacheAge;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}

	Response<T> parse(NetworkResponse response) {
		Response<T> parsed = parseResponse(response);
		if (parsed.isSuccess()) {
			parsed.headers = response.headers;
		} else if (parsed.error.response == null) {
			parsed.error.setResponse(response);
		}
		return parsed;
	}

	@Override
	protected com.android.volley.Response<Object> parseNetworkResponse(NetworkResponse response) {
		Response<T> parsed = parse(response);
		if (!parsed.isSuccess()) {
			return com.android.volley.Response.error(parsed.error);
		}
		Delivery<T> delivery = new Delivery<T>(parsed.result);
		com.android.volley.Response<Object> result =
				com.android.volley.Response.success((Object) delivery, parsed.cacheEntry);
		delivery.response = result;
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(Object response) {
		Delivery<T> delivery = (Delivery<T>) response;
		deliverResult(delivery.result, delivery.response.intermediate);
	}

	@Override
	public void deliverError(com.android.volley.VolleyError error) {
		deliverFailure(VolleyError.from(error));
	}

	@Override
	public String getCacheKey() {
		return cacheKeyForUrl(getUrl());
	}

	@Override
	public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
		try {
			return getRequestHeaders();
		} catch (AuthFailureError e) {
			throw new com.android.volley.AuthFailureError(e.getMessage(), e);
		}
	}

	@Override
	public String getBodyContentType() {
		if (entity != null && entity.getContentType() != null) {
			return entity.getContentType().getValue();
		}
		return body != null ? "application/json; charset=utf-8" : super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws com.android.volley.AuthFailureError {
		try {
			if (entity != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				entity.writeTo(out);
				return out.toByteArray();
			}
			return body != null ? body.getBytes("UTF-8") : super.getBody();
		} catch (UnsupportedEncodingException e) {
			throw new com.android.volley.AuthFailureError(e.getMessage(), e);
		} catch (IOException e) {
			throw new com.android.volley.AuthFailureError(e.getMessage(), e);
		}
	}

	/**
	 * What the served queue delivers: the result, and the served response that tells whether it
	 * came from the cache ahead of a refresh.
	 */
	private static final class Delivery<T> {
		final T result;

		com.android.volley.Response<Object> response;

		Delivery(T result) {
			this.result = result;
		}
	}
}
