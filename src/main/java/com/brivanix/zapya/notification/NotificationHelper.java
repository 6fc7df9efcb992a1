/*
 * Central poster for app notifications. A lazily created singleton holds the NotificationManager
 * and a main-looper handler, whose NotificationCallback performs the actual notify. Each message's
 * what is set to the notification id, so pending posts for one id can be found, replaced or
 * removed. shouldMute applies the quiet-hours setting. NotifyBuilder carries the id and adds
 * lights, sound and vibration subject to preferences and muting, and create prepares such a
 * builder with a PendingIntent keyed by the same id.
 */
package com.brivanix.zapya.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;

import java.util.Date;

public class NotificationHelper {

    public final static int NOTIFY_ID_FANS = 2000;
    public final static int NOTIFY_ID_2001 = 2001;
    public final static int NOTIFY_ID_2002 = 2002;
    public final static int NOTIFY_ID_2003 = 2003;
    public final static int NOTIFY_ID_2004 = 2004;
    public final static int NOTIFY_ID_2005 = 2005;
    public final static int NOTIFY_ID_2006 = 2006;
    public final static int NOTIFY_ID_2007 = 2007;
    public final static int NOTIFY_ID_HOME = 2008;

    public final static int NOTIFY_ID_10001 = 10001;

    private Context context;
    /**
     * Package-private so NotificationCallback can call notify on it.
     */
    NotificationManager notificationManager;
    private static NotificationHelper instance = null;
    private static Bitmap iconBitmap;
    private Handler handler;


    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper(GlobalState.getContext());
        }
        return instance;
    }

    private NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        iconBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        // The callback runs on the main thread, whatever thread calls sendNotification.
        handler = new Handler(Looper.getMainLooper(), new NotificationCallback(this));
    }

    public void show(NotifyBuilder builder) {
        sendNotification(builder.notifyId, builder.build());
    }

    /**
     * If a post for this id is still queued, it is dropped and the new one waits 2000 ms. A
     * further post within that wait replaces it again, so a burst for one id shows only its last
     * notification, 2 s after the final post. If the earlier post has already run, the new one
     * goes out at once.
     */
    public void sendNotification(int notifyId, Notification notification) {
        // Obtained before removeMessages runs, so this message is not among those removed.
        Message msg = handler.obtainMessage(notifyId, notification);
        if (handler.hasMessages(notifyId)) {
            handler.removeMessages(notifyId);
            handler.sendMessageDelayed(msg, 2000);
        } else {
            handler.sendMessage(msg);
        }
    }

    /**
     * Cancels at once; a post still queued in the handler for this id is removed as well.
     */
    public void cancel(int notificationId) {
        handler.removeMessages(notificationId);
        notificationManager.cancel(notificationId);
    }

    public void cancelAll() {
        // Drops every queued post first, so none appears after the cancel.
        handler.removeCallbacksAndMessages(null);
        notificationManager.cancelAll();
    }

    public static boolean shouldMute() {
        boolean shouldMute = false;

        // A missing setting defaults to "2", which never mutes.
        String value = PrefsManager.getInstance().getString(
                "dm_mes_fileter", "2");
        if (!("2".equalsIgnoreCase(value))) {
            if ("1".equalsIgnoreCase(value)) { // 1 notify from 08:00 ~ 22:00 ;
                // 2 notify always
                Date date = new Date();
                // getHours is local time. With "1", 23:15 gives 23 and 07:59 gives 7, both muted,
                // while 08:00 to 21:59 is not muted.
                if (date.getHours() >= 22 || date.getHours() < 8)
                    shouldMute = true;
            } else { // any other value: never notify
                shouldMute = true;
            }
        }
        return shouldMute;
    }

    private static boolean isSoundEnabled() {
        return PrefsManager.getInstance().isEnableBeepSound();
    }

    private static boolean isVibrateEnabled() {
        return PrefsManager.getInstance().isEnableVibrate();
    }

    public static class NotifyBuilder extends NotificationCompat.Builder {

        /**
         * The id this builder was created for; show passes it to sendNotification.
         */
        public int notifyId;
        public boolean lightEnabled = true;
        public boolean soundEnabled = true;
        public boolean vibrateEnabled = true;

        public NotifyBuilder(Context context) {
            super(context);
        }

        public void applyLight(boolean enabled) {
            if (enabled) {
                // Green at full alpha, on 300 ms and off 1000 ms. Unlike sound and vibration,
                // lights ignore shouldMute.
                setLights(0xff00ff00, 300, 1000);
            }
        }

        public void applyVibrate(boolean enabled) {
            if (enabled && isVibrateEnabled() && !shouldMute()) {
                // The pattern alternates wait and vibrate in ms: wait 50, buzz 50, wait 300, buzz
                // 80.
                setVibrate(new long[]{50, 50, 300, 80});
            }

        }

        public void applySound(boolean enabled) {
            if (enabled && isSoundEnabled() && !shouldMute()) {
                setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            }
        }

        public void setNotifyId(int notifyId) {
            this.notifyId = notifyId;
        }

    }

    public static NotifyBuilder create(Context context, CharSequence title,
            CharSequence text,
            Intent intent, int id) {
        // The notification id doubles as the request code with FLAG_UPDATE_CURRENT, so a later
        // notification with the same id reuses this PendingIntent and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotifyBuilder builder = new NotifyBuilder(context);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentIntent(pendingIntent);
        builder.setNotifyId(id);

        return builder;
    }


}
