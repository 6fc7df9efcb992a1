/*
 * Stand-in for libVLC's (old Android API) platform-version helpers.
 */
package org.videolan.libvlc;

import android.os.Build;

public class LibVlcUtil {

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
