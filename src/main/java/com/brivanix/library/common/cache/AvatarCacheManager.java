package com.brivanix.library.common.cache;

import com.brivanix.library.common.a.GlobalState;

/**
 * The memory cache of user avatars, by user id; kept apart from CacheManager's images so that
 * clearing one leaves the other. All getters return the same cache.
 */
public class AvatarCacheManager {
    private static AvatarCacheManager instance;

    private final ImageCache cache;

    public static synchronized AvatarCacheManager getInstance() {
        if (instance == null) {
            instance = new AvatarCacheManager();
        }
        return instance;
    }

    private AvatarCacheManager() {
        cache = new ImageCache(ImageCache.defaultSize(GlobalState.getContext()) / 2);
    }

    public ImageCache getCache() {
        return cache;
    }

    public ImageCache getAvatarCache() {
        return cache;
    }

    public ImageCache getImageCache() {
        return cache;
    }

    public ImageCache getBitmapCache() {
        return cache;
    }
}
