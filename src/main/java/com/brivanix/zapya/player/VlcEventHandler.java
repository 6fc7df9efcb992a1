package com.brivanix.zapya.player;

import android.os.Message;

import com.brivanix.zapya.base.WeakHandler;

import org.videolan.libvlc.EventHandler;

/**
 * Turns LibVLC's events into the player's state changes and the listener's callbacks.
 */
class VlcEventHandler extends WeakHandler<VideoPlayer> {
    final VideoPlayer player;

    VlcEventHandler(VideoPlayer player, VideoPlayer ref) {
        super(ref);
        this.player = player;
    }

    @Override
    protected void handleMessage(VideoPlayer ref, Message msg) {
        PlayerEventListener callbacks = player.mCallbacks;
        switch (msg.getData().getInt("event")) {
        case EventHandler.MediaPlayerPlaying:
            player.changeAudioFocus(true);
            if (callbacks != null) {
                // Playing means the loading is over.
                callbacks.onLoading(100);
                callbacks.onVideoPlay();
            }
            break;
        case EventHandler.MediaPlayerPaused:
            if (callbacks != null) {
                callbacks.onVideoPause(player.isShowIcon);
            }
            break;
        case EventHandler.MediaPlayerStopped:
            player.changeAudioFocus(false);
            if (callbacks != null) {
                callbacks.onVideoStop();
            }
            break;
        case EventHandler.MediaPlayerEndReached:
            player.endReached();
            break;
        case EventHandler.MediaPlayerEncounteredError:
            player.handleHardwareAccelerationError();
            if (callbacks != null) {
                callbacks.onError();
            }
            break;
        default:
            break;
        }
    }
}
