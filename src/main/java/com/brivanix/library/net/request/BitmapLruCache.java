/*
 * Caches bitmaps by URL for Volley's ImageLoader in an LRU cache whose maxSize counts bytes, since
 * sizeOf returns each bitmap's byte count.
 */
package com.brivanix.library.net.request;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.google.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);

	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return sizeOfBitmap(key, value);
	}

	@SuppressLint("NewApi")
	protected int sizeOfBitmap(String key, Bitmap value) {
		// Above API 12 getByteCount is used; before that it is row bytes times height, e.g. 400 ×
		// 100 = 40000 bytes.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1 ? value.getByteCount() : (value.getRowBytes() * value.getHeight());
	}
}
