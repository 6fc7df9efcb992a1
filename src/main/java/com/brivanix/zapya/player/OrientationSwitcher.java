package com.brivanix.zapya.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;

/**
 * Turns the album screen to landscape once the full-screen flags are applied: started on its own
 * thread, it waits briefly and then runs again on the UI thread to switch and show the hub.
 */
class OrientationSwitcher implements Runnable {
    private static final long SETTLE_MILLIS = 100;
    private static final int SHOW_HUB = 1;

    final VideoPlayerLayout layout;

    OrientationSwitcher(VideoPlayerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Thread.sleep(SETTLE_MILLIS);
            } catch (InterruptedException e) {
                // switch at once
            }
            layout.post(this);
            return;
        }
        if (layout.isDetached) {
            return;
        }
        ((Activity) layout.mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        layout.mHandler.sendEmptyMessage(SHOW_HUB);
    }
}
