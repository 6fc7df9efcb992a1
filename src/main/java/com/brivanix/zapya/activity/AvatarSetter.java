package com.brivanix.zapya.activity;

import android.graphics.Bitmap;

import com.brivanix.zapya.util.ItemTag;

/**
 * Shows a loaded avatar, unless its cell has been rebuilt for another position meanwhile.
 */
class AvatarSetter implements Runnable {
    final SharingItemActivity.AvatarLoader loader;
    final Bitmap bitmap;

    AvatarSetter(SharingItemActivity.AvatarLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        Object tag = loader.avatarView.getTag();
        if (tag instanceof ItemTag && ((ItemTag) tag).position == loader.position) {
            loader.avatarView.setImageBitmap(bitmap);
        }
    }
}
