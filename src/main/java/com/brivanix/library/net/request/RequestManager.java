package com.brivanix.library.net.request;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.HttpClientStack;
import com.google.volley.NetworkErrorListener;
import com.google.volley.RequestQueue;
import com.google.volley.Response;
import com.google.volley.toolbox.ImageLoader;
import com.google.volley.VolleyError;

import java.io.File;

public class RequestManager {

	/**
	 * 30 * 24 * 3600 = 2592000 as an int. The 1000L makes the product long, because 2592000000 is
	 * larger than the int maximum.
	 */
	public static final long CACHE_TTL_MS = 30 * 24 * 3600 * 1000L;

	private static RequestQueue requestQueue;

	private static NetworkErrorListener networkErrorListener;

	private static com.android.volley.Cache diskCache;

	private static BitmapLruCache imageCache;

	private static ImageLoader imageLoader;

	public static RequestQueue createQueue(Context context, File cacheDir) {
		HttpStackClient stack = new HttpStackClient();
		HttpClientStack network = new HttpClientStack(stack);
		// Every call replaces diskCache, and invalidate then acts on the newest cache.
		diskCache = new com.android.volley.toolbox.DiskBasedCache(cacheDir);
		RequestQueue queue = new RequestQueue(diskCache, new AuthCheckedNetwork(network));
		queue.start();

		return queue;
	}

	public static void init(Context context, File cacheDir) {

		// Use 1/32 of the available memory for this memory cache, between 512 KB and 4 MB.
		int cacheSize = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1048576 / 32;
		// A memory class of 64 gives 64 * 1048576 / 32 = 2 MB, while 256 would give 8 MB and is
		// cut to 4 MB. These are bytes, matching BitmapLruCache.sizeOf.
		if (cacheSize > 4194304) {
			cacheSize = 4194304;
		}
		if (cacheSize < 524288) {
			cacheSize = 524288;
		}

		// The queue must exist before the image loader, because the loader is built on it.
		requestQueue = createQueue(context, cacheDir);

		imageCache = new BitmapLruCache(cacheSize);
		imageLoader = new ImageLoader(requestQueue, imageCache);
	}

	public static void stop() {
		if (requestQueue != null) {
			// requestQueue is not cleared here, so enqueue still accepts requests after stop.
			requestQueue.stop();
		}
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static ImageLoader.ImageCache getImageCache() {
		return imageCache;
	}
	
	public static LruCache<String, Bitmap> getBitmapCache() {
		return imageCache;
	}

	public static com.android.volley.Cache getDiskCache() {
		return diskCache;
	}

	public static synchronized void setNetworkErrorListener(NetworkErrorListener listener) {
		networkErrorListener = listener;
	}

	public static boolean isHoneycombOrLater() {
		// Can use static final constants like HONEYCOMB, declared in later
		// versions
		// of the OS since they are inlined at compile time. This is guaranteed
		// behavior.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	

	public static com.google.volley.Request<?> enqueue(Object tag, com.google.volley.Request<?> req) {
		// Before init, null is returned and nothing is sent. Otherwise tag and networkErrorListener are set
		// on the request before it joins the queue.
		if (requestQueue != null) {
			req.setTag(tag);
			req.setNetworkErrorListener(networkErrorListener);
			return requestQueue.addRequest(req);
		} else {
			return null;
		}
	}

	/**
	 * Cancels all requests in this queue with the given tag.
	 */
	public static void cancelByTag(String tag) {
		// This does nothing before init.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}
	
	public static Response<String> executeSync(com.google.volley.Request<String> req) throws VolleyError {
		Response<String> response = null;
		// Before init, this returns null instead of throwing, so callers must check for null.
		if (requestQueue != null) {
			req.setNetworkErrorListener(networkErrorListener);
			response = requestQueue.executeSync(req);
		}
		return response;
	}
	
	public static void invalidate(String url, boolean fullExpire) {
		// The key is derived from the url with Request.cacheKeyForUrl. This does nothing before init.
		if (diskCache != null) {
			String key = com.google.volley.Request.cacheKeyForUrl(url);
			diskCache.invalidate(key, fullExpire);
		}
	}
}
