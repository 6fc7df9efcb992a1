package com.brivanix.library.net.request;

import com.google.volley.Request;
import com.google.volley.Response;
import com.google.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHeaderRequest extends Request<String> {

	private String jsonHeaders;

	/**
	 * jsonHeaders is kept as raw JSON text and is only parsed when getRequestHeaders() is
	 * called, so malformed text is noticed late.
	 */
	public JsonHeaderRequest(final int method, final String url, String jsonHeaders) {
		super(method, url, null);
		this.jsonHeaders = jsonHeaders;
	}

	@Override
	protected void deliverResult(String response, boolean isSoftError) {
		
	}

	@Override
	protected Response<String> parseResponse(com.android.volley.NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response, cacheTime, maxCacheAge));
	}

	@Override
	public Map<String, String> getRequestHeaders() throws com.google.volley.AuthFailureError {
		// A null or malformed jsonHeaders falls back to super.getRequestHeaders(). A valid JSON
		// object replaces that result entirely rather than merging with it.
		if (jsonHeaders != null) {
			try {
				JSONObject json = new JSONObject(jsonHeaders);
				return parseJsonHeaders(json);
			} catch (JSONException e) {
			}
		}

		return super.getRequestHeaders();
	}

	public static Map<String, String> parseJsonHeaders(JSONObject jsonObject)
			throws JSONException {
		// An empty JSON object gives an empty map. JSON keys are unique, so no entry is
		// overwritten.
		Map<String, String> headers = new HashMap<String, String>();
		String key = null;
		String value = null;
		Iterator<String> it = jsonObject.keys();
		while (it.hasNext()) {
			key = it.next();
			value = jsonObject.getString(key);
			headers.put(key, value);
		}
		return headers;
	}
}
