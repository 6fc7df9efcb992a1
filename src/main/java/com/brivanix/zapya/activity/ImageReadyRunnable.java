package com.brivanix.zapya.activity;

import android.graphics.Bitmap;

/**
 * Keeps a loaded wish picture in the cache and shows it.
 */
class ImageReadyRunnable implements Runnable {
    final WishListActivity.WishImageLoader loader;
    final Bitmap bitmap;

    ImageReadyRunnable(WishListActivity.WishImageLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        loader.cache.put(loader.wishId, bitmap);
        loader.imageView.setImageBitmap(bitmap);
    }
}
