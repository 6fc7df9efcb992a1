package com.brivanix.zapya.player;

import android.os.Handler;
import android.os.Message;

/**
 * The layout's UI messages: show or hide the control bars, hide the volume or seek overlay.
 */
class PlayerMessageHandler extends Handler {
    private static final int SHOW_HUB = 1;
    private static final int HIDE_HUB = 2;
    private static final int HIDE_VOLUM_TUNING_INFO = 3;
    private static final int HIDE_TIME_TUNING_INFO = 4;
    private static final long SHOW_TIME = 3 * 1000;

    final VideoPlayerLayout layout;

    PlayerMessageHandler(VideoPlayerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void handleMessage(Message msg) {
        if (layout.isDetached) {
            return;
        }
        switch (msg.what) {
        case SHOW_HUB:
            layout.showHub(true, SHOW_TIME);
            break;
        case HIDE_HUB:
            layout.showHub(false, 0);
            break;
        case HIDE_VOLUM_TUNING_INFO:
        case HIDE_TIME_TUNING_INFO:
            layout.hideTuningInfo(true);
            break;
        default:
            break;
        }
    }
}
