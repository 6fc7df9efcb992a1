/*
 * Replacement for the app's Volley fork (com.google.volley): the fork's own hook that a request
 * tells of each network error it gets (p.a(o)).
 */
package com.google.volley;

public interface o {
	void parseNetworkError(VolleyError error, p<?> request);
}
