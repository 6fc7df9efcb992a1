package com.brivanix.library.common.cache;

import android.graphics.Bitmap;

import com.brivanix.library.common.util.LruCache;

/**
 * Memory cache of bitmaps by key (an url, a path or a user id), sized in bytes; the least recently
 * used bitmaps go first. A null key or bitmap is ignored.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> cache;

    public ImageCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf2(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public Bitmap getBitmap(String key) {
        return get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }

    public void remove(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    public void clear() {
        cache.evictAll();
    }

    /**
     * A sixteenth of the app's memory class, between 512 KB and 4 MB.
     */
    static int defaultSize(android.content.Context context) {
        int mb = 1024 * 1024;
        int size = 2 * mb;
        if (context != null) {
            android.app.ActivityManager am = (android.app.ActivityManager) context
                    .getSystemService(android.content.Context.ACTIVITY_SERVICE);
            size = am.getMemoryClass() * mb / 16;
        }
        return Math.max(mb / 2, Math.min(4 * mb, size));
    }
}
