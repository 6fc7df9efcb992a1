package com.brivanix.zapya.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

class AlbumOrientationRunnable implements Runnable {
    final AlbumDetailActivity activity;

    AlbumOrientationRunnable(AlbumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Acts only in landscape. It forces portrait and rebuilds the player layout with
        // false.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.initVideoPlayerLayout(false);
        }
    }
}
