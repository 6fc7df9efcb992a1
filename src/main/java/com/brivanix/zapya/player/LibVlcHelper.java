package com.brivanix.zapya.player;

import java.util.Locale;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

/**
 * The LibVLC instance and the time labels of the player.
 */
final class LibVlcHelper {

    private LibVlcHelper() {
    }

    static LibVLC getLibVLC() throws LibVlcException {
        return LibVLC.getInstance();
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from one hour on; a negative value keeps its sign, so
     * -65000 gives "-1:05".
     */
    static String formatTime(long millis) {
        String sign = millis < 0 ? "-" : "";
        long seconds = Math.abs(millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, minutes, seconds);
        }
        return String.format(Locale.US, "%s%02d:%02d", sign, minutes, seconds);
    }
}
