/*
 * LRU cache from string keys to arbitrary objects, holding at most 100 entries by default.
 */
package com.brivanix.library.message;

import android.support.v4.util.LruCache;

public class ConversationLruCache extends LruCache<String, Object> {
    private static final int MAX_SIZE = 100;

    public ConversationLruCache() {
        this(MAX_SIZE);
    }

    public ConversationLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Object value) {
        // Every entry weighs 1, so maxSize counts entries rather than memory.
        return 1;
    }

}
