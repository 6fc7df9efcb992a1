/*
 * Measures each cached bitmap in bytes, so the maxSize passed in by BitmapCache acts as a byte
 * budget. It uses getByteCount only when the owner's useByteCount flag is set, and row bytes times
 * height otherwise.
 */
package com.brivanix.library.common.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapCacheSizer extends LruCache<String, Bitmap> {
    final BitmapCache owner;

    BitmapCacheSizer(BitmapCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override  
    protected int sizeOf(String key,Bitmap bitmap){
        return getBitmapSize(key, bitmap);
    }

    @SuppressLint("NewApi")
    protected int getBitmapSize(String key, Bitmap bitmap) {
        return owner.useByteCount ? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
    }
}
