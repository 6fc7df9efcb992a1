/*
 * Replacement for the app's Volley fork (com.google.volley): Cache under its obfuscated name. It is
 * the served Volley's Cache, with the fork's invalidate a(key, fullExpire).
 */
package com.google.volley;

import com.android.volley.Cache;

public interface b_2 extends Cache {
	void a(String key, boolean fullExpire);
}
