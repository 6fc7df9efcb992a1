package com.brivanix.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.service.PullMessageService;

import java.io.File;

/**
 * Start and stop of the library's process-wide parts: the global state and the request queue
 * when the application is created, and the repeating notification pull while the app runs.
 */
public class AppLifecycle {
    /**
     * PullMessageService itself skips a start within 15 s of its last delivery.
     */
    private static final long PULL_INTERVAL_MS = 5 * 60 * 1000L;

    private static Context appContext;

    /**
     * GlobalState first: the request queue and the managers read their context from it. Only the
     * first call sets up; later ones (a screen of the older generation calls it too) do nothing.
     */
    public static synchronized void initialize(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        GlobalState.initialize(appContext);
        RequestManager.init(appContext, new File(appContext.getCacheDir(), "volley"));
    }

    /**
     * Starts PullMessageService now and then again every PULL_INTERVAL_MS; a schedule already set
     * is replaced.
     */
    public static void scheduleRepeatingPull() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                PULL_INTERVAL_MS, getPullIntent(context));
    }

    /**
     * Cancels the repeating pull, which scheduleRepeatingPull sets again.
     */
    public static void shutdown() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPullIntent(context));
    }

    private static Context getContext() {
        return appContext != null ? appContext : GlobalState.getContext();
    }

    private static PendingIntent getPullIntent(Context context) {
        Intent intent = new Intent(context, PullMessageService.class);
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
