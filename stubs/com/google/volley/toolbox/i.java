/*
 * Replacement for the app's Volley fork (com.google.volley.toolbox): HttpClientStack under its
 * obfuscated name, the served Volley's HttpClientStack over the given Apache HttpClient.
 */
package com.google.volley.toolbox;

import com.android.volley.toolbox.HttpClientStack;

import org.apache.http.client.HttpClient;

public class i extends HttpClientStack implements n {

	public i(HttpClient client) {
		super(client);
	}
}
