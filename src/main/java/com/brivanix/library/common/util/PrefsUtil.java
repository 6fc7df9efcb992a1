package com.brivanix.library.common.util;

import android.content.SharedPreferences;

/**
 * Saving a SharedPreferences edit: apply writes to disk in the background, commit on the calling
 * thread.
 */
public class PrefsUtil {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void commit(SharedPreferences.Editor editor) {
        editor.commit();
    }
}
