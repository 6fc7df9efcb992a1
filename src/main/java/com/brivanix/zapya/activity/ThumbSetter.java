package com.brivanix.zapya.activity;

import android.graphics.Bitmap;

/**
 * Shows the share's thumbnail in place of its category icon.
 */
class ThumbSetter implements Runnable {
    final SharingItemActivity.UserListLoader loader;
    final Bitmap bitmap;

    ThumbSetter(SharingItemActivity.UserListLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        loader.activity().shareThumb.setImageBitmap(bitmap);
    }
}
