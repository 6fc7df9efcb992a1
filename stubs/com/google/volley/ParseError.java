/*
 * Replacement for the app's Volley fork (com.google.volley): ParseError: the answer could not be used.
 */
package com.google.volley;

public class ParseError extends VolleyError {
}
