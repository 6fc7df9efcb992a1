/*
 * Stand-in for libVLC's (old Android API) player. There is no decoder and nothing is rendered:
 * it keeps the play list, the current item, playing/paused and the clock of the current item,
 * which runs in real time while playing, and reports through EventHandler what the player
 * screens wait for: playing, paused, stopped, position changes and the end of an item. An
 * item's length is the one the app set on its Media, else what Android's metadata reader finds.
 */
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.util.HashMap;

public class LibVLC {

    public static final int HW_ACCELERATION_DISABLED = 0;
    private static final int HW_ACCELERATION_AUTOMATIC = -1;
    private static final long TICK_MS = 500;

    private static LibVLC instance;

    private final MediaList mediaList = new MediaList();
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private int hardwareAcceleration = HW_ACCELERATION_AUTOMATIC;
    private int index = -1;
    private boolean playing;
    private long time;
    private long lastTick;

    private LibVLC() {
    }

    public static synchronized LibVLC getInstance() throws LibVlcException {
        if (instance == null) {
            instance = new LibVLC();
        }
        return instance;
    }

    public static String PathToURI(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
    }

    public void detachSurface() {
    }

    public void eventVideoPlayerActivityCreated(boolean created) {
    }

    public int getHardwareAcceleration() {
        return hardwareAcceleration;
    }

    public void setHardwareAcceleration(int hardwareAcceleration) {
        this.hardwareAcceleration = hardwareAcceleration;
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    /**
     * Makes the one play list current; the stand-in has no other.
     */
    public void setMediaList() {
    }

    public synchronized void playIndex(int position) {
        Media media = mediaList.getMedia(position);
        if (media == null) {
            playing = false;
            send(EventHandler.MediaPlayerEncounteredError);
            return;
        }
        index = position;
        time = 0;
        if (media.getLength() <= 0) {
            readLength(media);
        }
        play();
    }

    public synchronized void play() {
        if (index < 0) {
            if (mediaList.size() == 0) {
                return;
            }
            index = 0;
        }
        lastTick = SystemClock.uptimeMillis();
        playing = true;
        send(EventHandler.MediaPlayerPlaying);
        clock.removeCallbacks(tick);
        clock.postDelayed(tick, TICK_MS);
    }

    public synchronized void pause() {
        advance();
        playing = false;
        clock.removeCallbacks(tick);
        send(EventHandler.MediaPlayerPaused);
    }

    public synchronized void stop() {
        playing = false;
        time = 0;
        clock.removeCallbacks(tick);
        send(EventHandler.MediaPlayerStopped);
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized long getTime() {
        advance();
        return time;
    }

    public synchronized void setTime(long time) {
        advance();
        long length = getLength();
        this.time = Math.max(0, length > 0 ? Math.min(time, length) : time);
        send(EventHandler.MediaPlayerPositionChanged);
    }

    /**
     * Length of the current item in milliseconds, 0 while unknown.
     */
    public synchronized long getLength() {
        Media media = mediaList.getMedia(index);
        return media != null ? media.getLength() : 0;
    }

    private synchronized void onTick() {
        if (!playing) {
            return;
        }
        advance();
        long length = getLength();
        if (length > 0 && time >= length) {
            time = length;
            playing = false;
            send(EventHandler.MediaPlayerEndReached);
            return;
        }
        send(EventHandler.MediaPlayerPositionChanged);
        clock.postDelayed(tick, TICK_MS);
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playing) {
            time += now - lastTick;
        }
        lastTick = now;
    }

    private void send(int event) {
        Bundle data = new Bundle();
        if (event == EventHandler.MediaPlayerPositionChanged) {
            long length = getLength();
            data.putFloat("data", length > 0 ? (float) time / length : 0f);
        }
        EventHandler.getInstance().callback(event, data);
    }

    /**
     * Reads the item's duration from its container in the background; no picture is decoded.
     */
    private static void readLength(final Media media) {
        new Thread("LibVLC-length") {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    String location = media.getLocation();
                    if (location.startsWith("file://")) {
                        retriever.setDataSource(Uri.parse(location).getPath());
                    } else {
                        retriever.setDataSource(location, new HashMap<String, String>());
                    }
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (duration != null && media.getLength() <= 0) {
                        media.setLength(Long.parseLong(duration));
                    }
                } catch (RuntimeException e) {
                    // Unreadable or unreachable: the length stays unknown.
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        // nothing to free
                    }
                }
            }
        }.start();
    }
}
