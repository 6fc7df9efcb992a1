package com.brivanix.zapya.util;

import android.content.Context;

import com.brivanix.library.analytics.UmengAnalytics;

/**
 * Counts a user action (drag and drop, gains, going online...) in the analytics.
 */
public class EventLogger {

    private static EventLogger instance;

    private final Context context;

    private EventLogger(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EventLogger getInstance(Context context) {
        if (instance == null) {
            instance = new EventLogger(context);
        }
        return instance;
    }

    public void logEvent(String eventId) {
        UmengAnalytics.onEvent(context, eventId);
    }

    public void onEvent(String eventId) {
        logEvent(eventId);
    }
}
