/*
 * Shows download progress and outcome notifications. Public methods can run on any thread; each
 * only posts a Message, with arg2 as the notification id, to a handler on the main looper. The
 * handler builds and posts the notification, so updates appear in call order. pendingIds is
 * updated on the calling thread, records ids started and not yet finished, failed or cancelled,
 * and backs isShowing. The speed shown comes from byte and time samples shared across all
 * downloads, and the title shown is the one from the most recent start.
 */
package com.brivanix.zapya.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.download.DownloadInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.HomeActivity;
import com.brivanix.zapya.activity.StartupActivity;
import com.brivanix.zapya.player.VideoPlayerActivity;

import java.util.ArrayList;

public class DownloadNotificationManager {

    private static final String TAG = DownloadNotificationManager.class.getSimpleName();
    /**
     * Request code shared by every home-screen PendingIntent; per-download tap intents use their
     * own ids.
     */
    private static final int NOTIFY_ID_DOWNLOAD = 10086;

    private static final int WHAT_PROGRESS = 0;
    private static final int WHAT_SUCCESS_VIDEO = 1;
    private static final int WHAT_WAITING_WIFI = 2;
    private static final int WHAT_PAUSED = 3;
    private static final int WHAT_SUCCESS_COMMON = 4;
    private static final int WHAT_FAILED = 5;
    private static final int WHAT_START = 6;

    private static DownloadNotificationManager instance;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder progressBuilder;
    /**
     * Reused for every completion, waiting and failure notification. Each branch resets title,
     * text, progress, auto-cancel and tap intent before building.
     */
    private NotificationCompat.Builder completeBuilder;
    private Handler handler;

    private Context context;

    /**
     * Byte and time samples from the previous and latest progress message. They are written only
     * on the main-looper handler, and getSpeed derives the speed from them.
     */
    private long lastBytes = 0;
    private long currentBytes = 0;
    private long lastTime = 0;
    private long currentTime = 0;

    /**
     * Holds boxed Integers, so removals pass Integer.valueOf to pick remove(Object) rather than
     * remove(int index).
     */
    private ArrayList<Integer> pendingIds;

    /**
     * Created on first call with GlobalState's context; synchronized so two threads can't each
     * create one.
     */
    public static synchronized DownloadNotificationManager getInstance() {
        if (instance == null) {
            instance = new DownloadNotificationManager(GlobalState.getContext());
        }
        return instance;
    }

    private DownloadNotificationManager(Context context) {
        this.context = context;

        notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // init download notification
        progressBuilder = new NotificationCompat.Builder(context);
        progressBuilder.setSmallIcon(R.drawable.icon);
        progressBuilder.setWhen(0);
        setHomeIntent(progressBuilder, this.context);

        // init complete notification
        completeBuilder = new NotificationCompat.Builder(context);
        completeBuilder.setSmallIcon(R.drawable.icon);
        completeBuilder.setWhen(0);

        // init handler
        handler = new DownloadHandler(Looper.getMainLooper());
        pendingIds = new ArrayList<Integer>();
    }

    /**
     * Every home intent uses request code NOTIFY_ID_DOWNLOAD with FLAG_UPDATE_CURRENT, so they all
     * share one PendingIntent whose extras are refreshed each call.
     */
    private void setHomeIntent(NotificationCompat.Builder builder, Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("extra_target", 2);
        Intent newInt = new Intent(context, StartupActivity.class);
        newInt.putExtra("extra_intent", intent);
        newInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newInt.putExtra("extra_target", "download");
        builder.setContentIntent(PendingIntent.getActivity(context,
                NOTIFY_ID_DOWNLOAD, newInt, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * The request code is the notification id, so each finished video keeps its own PendingIntent
     * with its own path; with a shared code, FLAG_UPDATE_CURRENT would overwrite earlier paths.
     */
    private void setPlayIntent(NotificationCompat.Builder builder, Context context, String path,
            int notificationId) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("extra_file_path", path);
        Intent newInt = new Intent(context, StartupActivity.class);
        newInt.putExtra("extra_intent", intent);
        newInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newInt.putExtra("extra_target", "download");
        builder.setContentIntent(PendingIntent.getActivity(context,
                notificationId, newInt, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * arg1 0 makes the first bar empty. The title goes in obj and becomes the handler's current
     * title.
     */
    public void startNotification(int notificationId, String title) {
        Message msg = handler.obtainMessage();
        msg.what = WHAT_START;
        msg.obj = title;
        msg.arg1 = 0;
        msg.arg2 = notificationId;
        handler.sendMessage(msg);
        pendingIds.add(notificationId);
    }

    /**
     * The title argument isn't put on the message, so the bar shows the title from the latest
     * startNotification. values must hold "currentbytes", or the handler drops the update.
     */
    public void updateProgress(int notificationId, String title, int progress,
            ContentValues values) {
        Message msg = handler.obtainMessage();
        msg.what = WHAT_PROGRESS;
        msg.obj = values;
        msg.arg1 = progress;
        msg.arg2 = notificationId;
        handler.sendMessage(msg);
    }

    /**
     * downloadId is cast to int for both the notification id and the pendingIds removal, so it has
     * to equal the int id used at start.
     */
    public void onTaskDone(DownloadInfo info) {
        // these categories open in the video player when tapped
        if (info.category == 6
                || info.category == 5
                || info.category == 3
                || info.category == 7) {
            Message msg = handler.obtainMessage();
            msg.what = WHAT_SUCCESS_VIDEO;
            msg.obj = info;
            msg.arg2 = (int) info.downloadId;
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage();
            msg.what = WHAT_SUCCESS_COMMON;
            msg.obj = info;
            msg.arg2 = (int) info.downloadId;
            handler.sendMessage(msg);
        }
        // Removed at once on this thread, while the success notification is posted later by the
        // handler.
        pendingIds.remove(Integer.valueOf((int) info.downloadId));

    }

    public void notifyWaitingWifi(int notificationId, String title) {
        Message msg = handler.obtainMessage();
        msg.what = WHAT_WAITING_WIFI;
        msg.obj = title;
        msg.arg2 = notificationId;
        handler.sendMessage(msg);
    }

    /**
     * arg1 is left at 0; the paused layout shows no percent and doesn't read it.
     */
    public void notifyPaused(int notificationId, String title) {
        Message msg = handler.obtainMessage();
        msg.what = WHAT_PAUSED;
        msg.obj = title;
        msg.arg2 = notificationId;
        handler.sendMessage(msg);
    }

    public void notifyFailed(int notificationId, String title) {
        Message msg = handler.obtainMessage();
        msg.what = WHAT_FAILED;
        msg.obj = title;
        msg.arg2 = notificationId;
        handler.sendMessage(msg);
        pendingIds.remove(Integer.valueOf(notificationId));

    }

    /**
     * Runs on the main looper and is the only writer of the speed samples and of title.
     */
    private class DownloadHandler extends Handler {

        private String title;

        public DownloadHandler(Looper looper) {
            super(looper);
            title = "";
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_PROGRESS:
                    try {
                        ContentValues values = (ContentValues) msg.obj;
                        // values.get may return any object. String.valueOf then Long.valueOf
                        // parses it, and a missing key becomes "null", which throws into the catch
                        // and skips this update.
                        currentBytes = Long.valueOf(String.valueOf(values
                                .get("currentbytes")));
                        currentTime = System.currentTimeMillis();
                        notificationManager.notify(msg.arg2, buildProgressNotification(
                                title,
                                msg.arg1,
                                false).build());
                        // Samples move forward only after the notification is built, so getSpeed
                        // compares this update with the previous one.
                        lastBytes = currentBytes;
                        lastTime = currentTime;
                    } catch (Exception e) {
                        DebugLog.error(TAG, "DmDownloadNotificationManager rinning exception");
                    }
                    break;

                case WHAT_SUCCESS_VIDEO:
                    completeBuilder.setContentTitle(((DownloadInfo) msg.obj).title).setContentText(
                            context.getResources().getString(R.string.download_notify_success_video));
                    // setProgress(0, 0, false) removes any bar left on the shared builder.
                    completeBuilder.setProgress(0, 0, false);
                    completeBuilder.setAutoCancel(true);
                    setPlayIntent(completeBuilder, context,
                            ((DownloadInfo) msg.obj).path, msg.arg2);
                    // Uses the same id as the progress notification, so it replaces the bar in
                    // place.
                    notificationManager.notify(msg.arg2, completeBuilder.build());
                    break;

                case WHAT_WAITING_WIFI:
                    completeBuilder.setContentTitle(String.valueOf(msg.obj)).setContentText(
                            context.getResources().getString(R.string.download_notify_waiting_wifi));
                    completeBuilder.setProgress(0, 0, false);
                    completeBuilder.setAutoCancel(true);
                    setHomeIntent(completeBuilder, context);
                    notificationManager.notify(msg.arg2, completeBuilder.build());
                    break;

                case WHAT_PAUSED:
                    notificationManager.notify(msg.arg2, buildProgressNotification(
                            title,
                            msg.arg1,
                            true).build());
                    break;

                case WHAT_SUCCESS_COMMON:
                    completeBuilder.setContentTitle(((DownloadInfo) msg.obj).title).setContentText(
                            context.getResources().getString(R.string.download_notify_success_common));
                    completeBuilder.setProgress(0, 0, false);
                    completeBuilder.setAutoCancel(true);
                    setHomeIntent(completeBuilder, context);
                    notificationManager.notify(msg.arg2, completeBuilder.build());
                    break;

                case WHAT_FAILED:
                    completeBuilder
                            .setContentTitle(String.valueOf(msg.obj))
                            .setContentText(context.getResources().getString(R.string.download_item_status_fail));
                    completeBuilder.setProgress(0, 0, false);
                    completeBuilder.setAutoCancel(true);
                    setHomeIntent(completeBuilder, context);
                    notificationManager.notify(msg.arg2, completeBuilder.build());
                    break;

                case WHAT_START:
                    title = (String) msg.obj;
                    notificationManager.notify(msg.arg2, buildProgressNotification(
                            title,
                            msg.arg1,
                            false).build());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Each call makes a new builder and RemoteViews, so nothing from an earlier download carries
     * over.
     */
    private NotificationCompat.Builder buildProgressNotification(String title, int progress,
            boolean isPaused) {
        // Clamps to 0–99 so the bar never shows full before a done message: 100 or 120 becomes 99,
        // and -5 becomes 0.
        if (progress >= 100) {
            progress = 99;
        } else if (progress <= 0) {
            progress = 0;
        }

        NotificationCompat.Builder progressBuilder = new NotificationCompat.Builder(context);
        progressBuilder.setSmallIcon(R.drawable.icon);
        progressBuilder.setWhen(0);
        setHomeIntent(progressBuilder, context);

        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.download_notification_progress_layout);
        contentView.setTextViewText(R.id.download_notification_title, title);

        // Paused notifications disappear when tapped; running ones stay after a tap.
        if (isPaused) {
            contentView.setTextViewText(R.id.download_notification_speed_tv,
                    context.getResources().getString(R.string.download_notify_pause));
            progressBuilder.setAutoCancel(true);
        } else {
            contentView.setTextViewText(R.id.download_notification_speed_tv,
                    getSpeed() + "KB/S");
            contentView.setTextViewText(R.id.download_notification_percent_tv,
                    progress + "%");
            contentView.setProgressBar(R.id.download_notification_progress, 100,
                    progress, false);
            progressBuilder.setAutoCancel(false);
        }

        progressBuilder.setContent(contentView);
        return progressBuilder;
    }

    public void cancel(int notificationId) {
        notificationManager.cancel(notificationId);
        // Also drops the id from pendingIds, so isShowing turns false.
        pendingIds.remove(Integer.valueOf(notificationId));
    }

    public void cancelAll() {
        pendingIds.clear();
        // NotificationManager.cancelAll removes every notification this app has posted, not only
        // download ones.
        notificationManager.cancelAll();
    }

    public boolean isShowing(int notificationId) {
        // True only between startNotification and onTaskDone, notifyFailed or cancel for that id.
        return pendingIds.contains(notificationId);
    }

    /**
     * Bytes per millisecond equal thousands of bytes per second, labelled KB/S. For example,
     * 200000 bytes at 1000 ms then 700000 at 1500 ms gives 500000 / 500 = 1000. If either sample
     * is unchanged, or one went backwards (such as a smaller byte count from a different
     * download), the result is 0.
     */
    public int getSpeed() {
        if (currentBytes == lastBytes || currentTime == lastTime) {
            return 0;
        }
        if (currentBytes < lastBytes || currentTime < lastTime) {
            return 0;
        }
        // Integer division truncates: 999 bytes over 1000 ms gives 0.
        return (int) ((currentBytes - lastBytes) / (currentTime - lastTime));
    }

}
