/*
 * Replacement for the app's Volley fork (com.google.volley): AuthFailureError: the credentials were refused.
 */
package com.google.volley;

public class AuthFailureError extends VolleyError {
}
