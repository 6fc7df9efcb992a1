package com.brivanix.zapya.adapter;

import android.graphics.Bitmap;

import com.brivanix.zapya.util.ItemTag;

/**
 * Keeps a loaded share thumbnail in the cache and shows it, unless its cell has been reused for
 * another position meanwhile.
 */
class IconUpdateRunnable implements Runnable {
    final UserSharedGridAdapter.AvatarLoadRunnable loader;
    final Bitmap bitmap;

    IconUpdateRunnable(UserSharedGridAdapter.AvatarLoadRunnable loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        loader.cache.put(loader.userId, bitmap);
        Object tag = loader.imageView.getTag();
        if (tag instanceof ItemTag && ((ItemTag) tag).position == loader.position) {
            loader.imageView.setImageBitmap(bitmap);
        }
    }
}
