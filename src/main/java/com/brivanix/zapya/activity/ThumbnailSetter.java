package com.brivanix.zapya.activity;

import android.graphics.Bitmap;

import com.brivanix.zapya.util.ItemTag;

/**
 * Keeps a loaded share thumbnail in the cache and shows it, unless its view has been reused for
 * another position meanwhile.
 */
class ThumbnailSetter implements Runnable {
    final MyShareActivity.ThumbnailLoader loader;
    final Bitmap bitmap;

    ThumbnailSetter(MyShareActivity.ThumbnailLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        loader.cache.put(loader.path, bitmap);
        Object tag = loader.imageView.getTag();
        if (tag instanceof ItemTag && ((ItemTag) tag).position == loader.position) {
            loader.imageView.setImageBitmap(bitmap);
        }
    }
}
