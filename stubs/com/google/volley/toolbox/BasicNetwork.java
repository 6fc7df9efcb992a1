/*
 * Replacement for the app's Volley fork (com.google.volley.toolbox): BasicNetwork. The served
 * Volley's BasicNetwork does the HTTP work; the fork's hook addHeaders(Map) may add headers to
 * every request, and perform(Request) is where a subclass may refuse a request.
 */
package com.google.volley.toolbox;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpStack;
import com.google.volley.Request;
import com.google.volley.VolleyError;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.Map;

public class BasicNetwork implements Network {

	private final com.android.volley.toolbox.BasicNetwork network;

	public BasicNetwork(final HttpStack httpStack) {
		network = new com.android.volley.toolbox.BasicNetwork(new HttpStack() {
			@Override
			public HttpResponse performRequest(com.android.volley.Request<?> request,
					Map<String, String> additionalHeaders) throws IOException, com.android.volley.AuthFailureError {
				addHeaders(additionalHeaders);
				return httpStack.performRequest(request, additionalHeaders);
			}
		});
	}

	/**
	 * Headers put into this map are sent with the request.
	 */
	protected void addHeaders(Map<String, String> headers) {
	}

	public NetworkResponse perform(Request<?> request) throws VolleyError {
		try {
			return network.performRequest(request);
		} catch (com.android.volley.VolleyError e) {
			throw VolleyError.from(e);
		}
	}

	@Override
	public NetworkResponse performRequest(com.android.volley.Request<?> request)
			throws com.android.volley.VolleyError {
		if (request instanceof Request) {
			return perform((Request<?>) request);
		}
		return network.performRequest(request);
	}
}
