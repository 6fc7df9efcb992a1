/*
 * Replacement for the app's Volley fork (com.google.volley.toolbox): DiskBasedCache under its
 * obfuscated name, the served Volley's disk cache with the fork's invalidate a(key, fullExpire).
 */
package com.google.volley.toolbox;

import com.android.volley.toolbox.DiskBasedCache;
import com.google.volley.b_2;

import java.io.File;

public class g extends DiskBasedCache implements b_2 {

	public g(File rootDirectory) {
		super(rootDirectory);
	}

	@Override
	public void a(String key, boolean fullExpire) {
		invalidate(key, fullExpire);
	}
}
