package com.brivanix.zapya.player;

/**
 * Runs on its own thread from the layout's init: back is refused until the player has had a
 * moment to set itself up.
 */
class ClickBackEnabler implements Runnable {
    private static final long SETUP_MILLIS = 1000;

    final VideoPlayerLayout layout;

    ClickBackEnabler(VideoPlayerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(SETUP_MILLIS);
        } catch (InterruptedException e) {
            // enable at once
        }
        layout.enableClickBack = true;
    }
}
