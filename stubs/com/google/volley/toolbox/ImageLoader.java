/*
 * Replacement for the app's Volley fork (com.google.volley.toolbox): ImageLoader, with
 * its own ImageCache, ImageListener and ImageContainer. The served Volley's
 * ImageLoader loads, scales and caches the images through the request queue.
 */
package com.google.volley.toolbox;

import android.graphics.Bitmap;

import com.google.volley.RequestQueue;
import com.google.volley.VolleyError;

public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

	/**
	 * The loader that NetworkImageView.setImageUrl(String) uses: the last one made.
	 */
	static ImageLoader current;

	public interface ImageCache {
		Bitmap a(String url);

		void a(String url, Bitmap bitmap);
	}

	public interface ImageListener {
		void onResponse(ImageContainer response, boolean isImmediate);

		void onErrorResponse(VolleyError error);
	}

	public static class ImageContainer {
		private final com.android.volley.toolbox.ImageLoader.ImageContainer container;

		ImageContainer(com.android.volley.toolbox.ImageLoader.ImageContainer container) {
			this.container = container;
		}

		public Bitmap b() {
			return container.getBitmap();
		}
	}

	public ImageLoader(RequestQueue queue, final ImageCache cache) {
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
	public void a(String url, final ImageListener listener, boolean flag, int maxSize) {
		get(url, new com.android.volley.toolbox.ImageLoader.ImageListener() {
			@Override
			public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response,
					boolean isImmediate) {
				listener.onResponse(new ImageContainer(response), isImmediate);
			}

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				listener.onErrorResponse(VolleyError.from(error));
			}
		}, maxSize, maxSize);
	}
}
