package com.brivanix.library.common.cache;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.net.request.RequestManager;

/**
 * The shared memory cache of images (shared items, thumbnails) and the request disk cache.
 */
public class CacheManager {
    private static CacheManager instance;

    private final ImageCache imageCache;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private CacheManager() {
        imageCache = new ImageCache(ImageCache.defaultSize(GlobalState.getContext()));
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public ImageCache getCache() {
        return imageCache;
    }

    public com.android.volley.Cache getDiskCache() {
        return RequestManager.getDiskCache();
    }
}
