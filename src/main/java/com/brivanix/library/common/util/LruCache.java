/*
 * A size-bounded key-value cache that evicts the least recently used entries once the summed entry
 * sizes exceed maxSize. An access-ordered LinkedHashMap keeps the least recently used entry at the
 * head, so trimming always removes the first entry in iteration order. Subclasses can override
 * sizeOf2 to weigh entries, create to build a value on a miss, and entryRemoved to be told of
 * evictions and replacements. These hooks run outside the lock, while map, size and the counters
 * change only under the instance lock.
 */
package com.brivanix.library.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> {
    private final LinkedHashMap<K, V> map;

    /**
     * Size of this cache in units. Not necessarily the number of elements.
     */
    private int size;
    private int maxSize;

    /**
     * Statistics read through the synchronized getters and toString. clear does not reset them.
     */
    private int putCount;
    private int createCount;
    private int evictionCount;
    private int hitCount;
    private int missCount;

    public LruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // The third argument, true, selects access order, so both get and put move an entry to the
        // tail.
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    public final V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V mapValue;
        synchronized (this) {
            mapValue = map.get(key);
            if (mapValue != null) {
                hitCount++;
                return mapValue;
            }
            missCount++;
        }

        // create runs without the lock, so another thread may store the same key in the meantime;
        // the put below detects that case.
        V v = create(key);
        if (v == null) {
            return null;
        }

        synchronized (this) {
            createCount++;
            mapValue = map.put(key, v);

            // Another value got there first. It is put back so the existing entry wins, the
            // created value is reported through entryRemoved and dropped, and no trim is needed
            // because size did not change.
            if (mapValue != null) {
                map.put(key, mapValue);
            } else {
                size += safeSizeOf(key, v);
            }
        }
        if (mapValue != null) {
            entryRemoved(false, key, v, mapValue);
            return mapValue;
        } else {
            trimToSize(maxSize);
            return v;
        }
    }

    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        V previous;
        synchronized (this) {
            putCount++;
            // The new value's size is added before the put and the replaced value's size is
            // subtracted after, so size stays the sum over the current entries.
            size += safeSizeOf(key, value);
            previous = map.put(key, value);
            if (previous != null) {
                size -= safeSizeOf(key, previous);
            }
        }
        if (previous != null) {
            entryRemoved(false, key, previous, value);
        }
        trimToSize(maxSize);
        return previous;
    }

    private void trimToSize(int maxSize) {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                // A negative size, or a nonzero size with no entries, means sizeOf2 gave different
                // values for the same entry at insertion and at removal.
                if (size < 0 || map.isEmpty() && size != 0) {
                    throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }

                // Example with maxSize 2 and unit sizes: put a, put b, get a, then put c. Size is
                // now 3 and the head is b, so b is evicted and a and c remain.
                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                Map.Entry<K, V> toEvict = map.entrySet().iterator().next();
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                size -= safeSizeOf(key, value);
                evictionCount++;
            }
            // Runs outside the lock once per evicted entry, which is why the loop takes the lock
            // again for each entry.
            entryRemoved(true, key, value, null);
        }
    }

    public final V remove(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V previous;
        synchronized (this) {
            previous = map.remove(key);
            if (previous != null) {
                size -= safeSizeOf(key, previous);
            }
        }
        if (previous != null) {
            entryRemoved(false, key, previous, null);
        }
        return previous;
    }

    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
    }

    protected V create(K key) {
        return null;
    }

    private int safeSizeOf(K key, V value) {
        int result = sizeOf2(key, value);
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
    }

    protected int sizeOf2(K key, V value) {
        return 1;
    }

    public final void evictAll() {
        // No size is below -1, so entries are evicted until the map is empty, each reported with
        // evicted set to true.
        trimToSize(-1);
        System.gc();
    }

    public synchronized Iterator<V> iterator() {
        // Iterates over a copy of the values, so later changes to the cache do not affect it, and
        // removing through it does not touch the cache.
        return new ArrayList<V>(map.values()).iterator();
    }

    public synchronized void clear() {
        // Unlike evictAll, this drops the entries without calling entryRemoved.
        size = 0;
        map.clear();
    }

    public final synchronized int size() {
        return size;
    }

    public final synchronized int maxSize() {
        return maxSize;
    }

    public final synchronized int hitCount() {
        return hitCount;
    }

    public final synchronized int missCount() {
        return missCount;
    }

    public final synchronized int createCount() {
        return createCount;
    }

    public final synchronized int putCount() {
        return putCount;
    }

    public final synchronized int evictionCount() {
        return evictionCount;
    }

    public final synchronized Map<K, V> snapshot() {
        return new LinkedHashMap<K, V>(map);
    }

    @Override
    public final synchronized String toString() {
        int accesses = hitCount + missCount;
        // The percentage is rounded down; for example, 2 hits in 3 accesses gives 66. With zero
        // accesses it is 0, which avoids dividing by zero.
        int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
        return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                maxSize, hitCount, missCount, hitPercent);
    }
}
