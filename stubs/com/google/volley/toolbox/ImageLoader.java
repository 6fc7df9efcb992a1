/*
 * Replacement for the app's Volley fork (com.google.volley.toolbox): ImageLoader, the served
 * Volley's ImageLoader, which loads, scales and caches the images through the request queue,
 * with the fork's get(url, ImageListener, flag, maxSize) and its own ImageListener, which is
 * told of errors as the fork's VolleyError.
 */
package com.google.volley.toolbox;

import com.google.volley.RequestQueue;
import com.google.volley.VolleyError;

public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

	/**
	 * The loader that NetworkImageView.setImageUrl(String) uses: the last one made.
	 */
	static ImageLoader current;

	public interface ImageListener {
		void onResponse(ImageContainer response, boolean isImmediate);

		void onErrorResponse(VolleyError error);
	}

	public ImageLoader(RequestQueue queue, ImageCache cache) {
		super(queue, cache);
		current = this;
	}

	/**
	 * Loads url for listener, scaled down to fit maxSize by maxSize (0: full size). The flag is
	 * the fork's; its callers pass false, and it changes nothing here.
	 */
	public void get(String url, final ImageListener listener, boolean flag, int maxSize) {
		get(url, new com.android.volley.toolbox.ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				listener.onResponse(response, isImmediate);
			}

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				listener.onErrorResponse(VolleyError.from(error));
			}
		}, maxSize, maxSize);
	}
}
