/*
 * Replacement for the app's Volley fork (com.google.volley): ServerError: the server refused the request with an error status.
 */
package com.google.volley;

public class ServerError extends VolleyError {
}
