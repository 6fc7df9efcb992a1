/*
 * Media completion listener that rewinds the player to position 0 when playback ends, so the next
 * start plays from the beginning; it does not start playback itself.
 */
package com.brivanix.zapya.activity;

import android.media.MediaPlayer;

class ReplayOnCompletionListener implements MediaPlayer.OnCompletionListener {
    final QrCodeScanActivity activity;
    ReplayOnCompletionListener(QrCodeScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
    }
}
