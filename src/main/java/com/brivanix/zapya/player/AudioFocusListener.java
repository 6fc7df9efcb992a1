package com.brivanix.zapya.player;

import android.media.AudioManager;

/**
 * Pauses when another app takes the audio focus for good or for a while.
 */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final VideoPlayer player;

    AudioFocusListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_LOSS:
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            player.doPause(true);
            break;
        default:
            break;
        }
    }
}
