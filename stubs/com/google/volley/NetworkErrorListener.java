/*
 * Replacement for the app's Volley fork (com.google.volley): the fork's own hook that a request
 * tells of each network error it gets.
 */
package com.google.volley;

public interface NetworkErrorListener {
	void parseNetworkError(VolleyError error, Request<?> request);
}
