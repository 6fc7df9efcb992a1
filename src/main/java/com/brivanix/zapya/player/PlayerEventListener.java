package com.brivanix.zapya.player;

/**
 * What VideoPlayer reports to the screen that shows it. Times are in milliseconds.
 */
public interface PlayerEventListener {

    void onProgressChanged(long currentTime, long totalTime);

    /**
     * 0..100; 100 means the picture really plays.
     */
    void onLoading(int progress);

    void onVideoPlay();

    void onVideoPause(boolean showPlayIcon);

    void onVideoStop();

    /**
     * The last entry of the play list has ended.
     */
    void onAutoPlayNext();

    void onError();
}
