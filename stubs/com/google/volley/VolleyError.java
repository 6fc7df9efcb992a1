/*
 * Replacement for the app's Volley fork (com.google.volley, not served by any registry):
 * VolleyError of the fork, a VolleyError of the served Volley (com.android.volley). It carries
 * the error answer (response), its HTTP status (statusCode) and the server's error code
 * (errorCode, read from the "code" field of a JSON error body).
 */
package com.google.volley;

import com.android.volley.NetworkResponse;

import org.json.JSONObject;

public class VolleyError extends com.android.volley.VolleyError {

	public NetworkResponse response;

	public int statusCode;

	public int errorCode;

	public VolleyError() {
	}

	public VolleyError(String message) {
		super(message);
	}

	void setResponse(NetworkResponse response) {
		if (response == null) {
			return;
		}
		this.response = response;
		statusCode = response.statusCode;
		try {
			errorCode = new JSONObject(new String(response.data, "UTF-8")).optInt("code");
		} catch (Exception notJson) {
			errorCode = 0;
		}
	}

	/**
	 * The fork's error for an error of the served Volley.
	 */
	public static VolleyError from(com.android.volley.VolleyError error) {
		if (error instanceof VolleyError) {
			return (VolleyError) error;
		}
		VolleyError result;
		if (error instanceof com.android.volley.TimeoutError) {
			result = new TimeoutError();
		} else if (error instanceof com.android.volley.AuthFailureError) {
			result = new AuthFailureError();
		} else if (error instanceof com.android.volley.NetworkError) {
			result = new NetworkError();
		} else if (error instanceof com.android.volley.ServerError) {
			result = new ServerError();
		} else if (error instanceof com.android.volley.ParseError) {
			result = new ParseError();
		} else {
			result = new VolleyError(error.getMessage());
		}
		result.initCause(error);
		result.setResponse(error.networkResponse);
		return result;
	}
}
