package com.brivanix.library.common.util;

/**
 * LruCache counted in entries. getInstance is the process-wide one for objects that may be
 * dropped when memory runs low.
 */
public class MemoryCache<K, V> extends LruCache<K, V> {
    private static MemoryCache<String, Object> instance;

    public MemoryCache(int maxSize) {
        super(maxSize);
    }

    public static synchronized MemoryCache<String, Object> getInstance() {
        if (instance == null) {
            instance = new MemoryCache<String, Object>(100);
        }
        return instance;
    }
}
