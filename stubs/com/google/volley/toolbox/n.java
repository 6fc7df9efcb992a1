/*
 * Replacement for the app's Volley fork (com.google.volley.toolbox): HttpStack under its obfuscated
 * name, the served Volley's HttpStack.
 */
package com.google.volley.toolbox;

import com.android.volley.toolbox.HttpStack;

public interface n extends HttpStack {
}
