/*
 * Keeps one process-wide LRU cache of bitmaps keyed by path, with a byte budget taken from the
 * device's per-app memory class. getInstance builds the single instance lazily. The put and get
 * variants wrap the LruCache, and clearAll evicts every entry. Each entry's size comes from
 * BitmapCacheSizer, which reads useByteCount from this owner.
 */
package com.brivanix.library.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.brivanix.library.common.a.GlobalState;

public class BitmapCache {

    public static final String TYPE_APP = "[app]";
    public static final String TYPE_IMAGE = "[image]";
    public static final String TYPE_VIDEO = "[video]";

    private LruCache<String, Bitmap> cache;

    private static BitmapCache sInstance;

    /**
     * Set in the constructor before the sizer is created. BitmapCacheSizer reads it to choose how
     * it measures a bitmap.
     */
    boolean useByteCount;

    private BitmapCache(int maxHeapSize) {
        useByteCount = Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1;
        cache = new BitmapCacheSizer(this, maxHeapSize);
    }

    public static synchronized BitmapCache getInstance() {
        if (sInstance == null) {
            int MEM_SIZE = 1024 * 1024;
            Context context = GlobalState.getContext();
            ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			/*
             * Impose sensible limits on the maximum available heap memory,
			 * leaving plenty of room for other elements in the app.
			 */
            int cacheSize = activityMgr.getMemoryClass() * MEM_SIZE / 16;
            // getMemoryClass is in megabytes, so the budget is one sixteenth of it in bytes,
            // clamped to between 512 KB and 4 MB. A class of 32 gives 2 MB, 128 gives 8 MB cut to
            // 4 MB, and 4 gives 256 KB raised to 512 KB.
            if (cacheSize > 4 * MEM_SIZE)
                cacheSize = 4 * MEM_SIZE;
            if (cacheSize < MEM_SIZE / 2)
                cacheSize = MEM_SIZE / 2;
            sInstance = new BitmapCache(cacheSize);
        }
        return sInstance;
    }

    public void put(String path, Bitmap bitmap) {
        if (path != null && bitmap != null) {
            cache.put(path, bitmap);
        }
    }

    /**
     * Same as put, except that path is not checked for null.
     */
    public void putBitmap(String path, Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(path, bitmap);
        }
    }

    public Bitmap get(String path) {
        return path == null ? null : cache.get(path);
    }

    public Bitmap getBitmap(String path) {
        return path == null ? null : cache.get(path);
    }

    public void clearAll() {
        cache.evictAll();
    }
}
