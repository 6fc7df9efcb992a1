package com.brivanix.zapya.player;

import android.os.Message;

import com.brivanix.zapya.base.WeakHandler;

import org.videolan.libvlc.MediaList;

/**
 * Ticks the play position once a second while playing (message 0) and resizes the surface when
 * the video reports its size (message 1).
 */
class ProgressHandler extends WeakHandler<VideoPlayer> {
    private static final int MESSAGE_PROGRESS_UPDATE = 0;
    private static final int MESSAGE_SURFACE_CHANGE = 1;

    final VideoPlayer player;

    ProgressHandler(VideoPlayer player, VideoPlayer ref) {
        super(ref);
        this.player = player;
    }

    @Override
    protected void handleMessage(VideoPlayer ref, Message msg) {
        switch (msg.what) {
        case MESSAGE_PROGRESS_UPDATE:
            if (player.mLibVLC == null || !player.mLibVLC.isPlaying()) {
                // Ticks stop while not playing; the next play event starts them again.
                break;
            }
            // The position of the whole video is the lengths of the entries before the current
            // one plus the time inside it.
            long offset = 0;
            MediaList list = player.mLibVLC.getMediaList();
            for (int i = 0; i < player.getPlayIndex() && i < list.size(); i++) {
                offset += list.getMedia(i).getLength();
            }
            player.mCurrentTime = offset + player.mLibVLC.getTime();
            if (player.mVideoLength == 0) {
                player.retryGetVideoLength();
            }
            if (player.mCallbacks != null) {
                player.mCallbacks.onProgressChanged(player.mCurrentTime, player.mVideoLength);
            }
            player.doUpdateProgress(true);
            break;
        case MESSAGE_SURFACE_CHANGE:
            player.changeSurfaceSize();
            break;
        }
    }
}
