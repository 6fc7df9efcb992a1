package com.brivanix.zapya.player;

import android.view.View;

/**
 * Hides the loading overlay: the spinner and the buffering text.
 */
class BufferingHider implements Runnable {
    final VideoPlayerLayout layout;

    BufferingHider(VideoPlayerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.mCommonProgressBar.setVisibility(View.GONE);
        layout.mCommonBuffering.setVisibility(View.GONE);
    }
}
