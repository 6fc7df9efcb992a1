/*
 * Replacement for the app's Volley fork (com.google.volley, not served by any registry):
 * VolleyError of the fork, under its obfuscated name. It carries the error answer (a), its HTTP
 * status (b) and the server's error code (c, read from the "code" field of a JSON error body).
 * The work is handed on to the served Volley (com.android.volley).
 */
package com.google.volley;

import com.android.volley.NetworkResponse;

import org.json.JSONObject;

public class z extends com.android.volley.VolleyError {

	public l a;

	public int b;

	public int c;

	public z() {
	}

	public z(String message) {
		super(message);
	}

	void setResponse(NetworkResponse response) {
		if (response == null) {
			return;
		}
		a = response instanceof l ? (l) response : new l(response);
		b = a.a;
		try {
			c = new JSONObject(new String(a.b, "UTF-8")).optInt("code");
		} catch (Exception notJson) {
			c = 0;
		}
	}

	/**
	 * The fork's error for an error of the served Volley.
	 */
	public static z from(com.android.volley.VolleyError error) {
		if (error instanceof z) {
			return (z) error;
		}
		z result;
		if (error instanceof com.android.volley.TimeoutError) {
			result = new x();
		} else if (error instanceof com.android.volley.AuthFailureError) {
			result = new a_2();
		} else if (error instanceof com.android.volley.NetworkError) {
			result = new k();
		} else if (error instanceof com.android.volley.ServerError) {
			result = new w();
		} else if (error instanceof com.android.volley.ParseError) {
			result = new n();
		} else {
			result = new z(error.getMessage());
		}
		result.initCause(error);
		result.setResponse(error.networkResponse);
		return result;
	}
}
