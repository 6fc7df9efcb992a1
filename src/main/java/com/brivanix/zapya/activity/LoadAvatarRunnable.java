package com.brivanix.zapya.activity;

import android.graphics.Bitmap;

/**
 * Loads the friend's avatar off the main thread and shows it in place of the default one; without
 * an avatar the default stays.
 */
class LoadAvatarRunnable implements Runnable {
    final SnsFriendInfoActivity activity;

    LoadAvatarRunnable(SnsFriendInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.dmFriend == null || activity.dmFriend.avatarUrl == null) {
            return;
        }
        final Bitmap avatar = SnsFriendInfoActivity.loadBitmap(activity.dmFriend.avatarUrl);
        if (avatar != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.imagethum.setImageBitmap(avatar);
                }
            });
        }
    }
}
