package com.brivanix.zapya.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Whether the app vibrates on its notices, as set in the preferences ("dm_pref_enable_vibrate").
 */
public class VibrateManager {

    private static VibrateManager instance;

    private final SharedPreferences prefs;

    private VibrateManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized VibrateManager getInstance(Context context) {
        if (instance == null) {
            instance = new VibrateManager(context);
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean("dm_pref_enable_vibrate", enabled).commit();
    }
}
