package com.brivanix.zapya.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.brivanix.library.common.util.NetworkUtil;

/**
 * Connectivity changes and the sleep timer: seeking needs the network, the sleep timer pauses.
 */
class PlayerBroadcastReceiver extends BroadcastReceiver {
    static final String SLEEP_INTENT = "org.videolan.vlc.SleepIntent";

    final VideoPlayerLayout layout;

    PlayerBroadcastReceiver(VideoPlayerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            layout.isNetworkNormal = NetworkUtil.isNetworkAvailable();
        } else if (SLEEP_INTENT.equals(action)) {
            layout.mVideoPlayer.forcePause();
        }
    }
}
