/*
 * Replacement for the app's Volley fork (com.google.volley.toolbox): ImageLoader under its
 * obfuscated name, with its cache (b_2), listener (d) and container (c_2). The served Volley's
 * ImageLoader loads, scales and caches the images through the request queue.
 */
package com.google.volley.toolbox;

import android.graphics.Bitmap;

import com.google.volley.RequestQueue;
import com.google.volley.VolleyError;

public class p extends com.android.volley.toolbox.ImageLoader {

	/**
	 * The loader that NetworkImageView.setImageUrl(String) uses: the last one made.
	 */
	static p current;

	public interface b_2 {
		Bitmap a(String url);

		void a(String url, Bitmap bitmap);
	}

	public interface d {
		void onResponse(c_2 response, boolean isImmediate);

		void onErrorResponse(VolleyError error);
	}

	public static class c_2 {
		private final com.android.volley.toolbox.ImageLoader.ImageContainer container;

		c_2(com.android.volley.toolbox.ImageLoader.ImageContainer container) {
			this.container = container;
		}

		public Bitmap b() {
			return container.getBitmap();
		}
	}

	public p(RequestQueue queue, final b_2 cache) {
		super(queue, new com.android.volley.toolbox.ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.a(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.a(url, bitmap);
			}
		});
		current = this;
	}

	/**
	 * Loads url for listener, scaled down to fit maxSize by maxSize (0: full size). The flag is
	 * the fork's; its callers pass false, and it changes nothing here.
	 */
	public void a(String url, final d listener, boolean flag, int maxSize) {
		get(url, new com.android.volley.toolbox.ImageLoader.ImageListener() {
			@Override
			public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response,
					boolean isImmediate) {
				listener.onResponse(new c_2(response), isImmediate);
			}

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				listener.onErrorResponse(VolleyError.from(error));
			}
		}, maxSize, maxSize);
	}
}
