/*
 * Replacement for the app's Volley fork (com.google.volley): NetworkError / NoConnectionError: the server could not be reached.
 */
package com.google.volley;

public class NetworkError extends VolleyError {
}
