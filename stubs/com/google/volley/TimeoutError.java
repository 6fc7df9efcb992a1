/*
 * Replacement for the app's Volley fork (com.google.volley): TimeoutError: the server did not answer in time (busy).
 */
package com.google.volley;

public class TimeoutError extends VolleyError {
}
