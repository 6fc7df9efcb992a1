package com.brivanix.zapya.player;

/**
 * Uncovers the picture once it really plays.
 */
class BlackThumbHider implements Runnable {
    final VideoPlayerLayout layout;

    BlackThumbHider(VideoPlayerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.hideBlackThumb();
    }
}
