/*
 * Replacement for the app's Volley fork (com.google.volley): NetworkResponse under its obfuscated
 * name, with the fork's fields a (status), b (body) and c (headers). It is the served Volley's
 * NetworkResponse, so it goes through the served queue and cache as is.
 */
package com.google.volley;

import com.android.volley.NetworkResponse;

public class l extends NetworkResponse {

	public final int a;

	public final byte[] b;

	public final java.util.Map<String, String> c;

	public l(NetworkResponse response) {
		super(response.statusCode, response.data, response.headers, response.notModified, response.networkTimeMs);
		a = statusCode;
		b = data;
		c = headers;
	}
}
