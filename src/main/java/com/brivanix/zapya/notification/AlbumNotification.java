/*
 * Turns an album message into a system notification. parse reads the JSON content for an album
 * name and text, then looks the album up in AlbumManager. It marks the notification invalid when
 * either step fails. getTitle, getId, getIntent and show all dereference album, so each needs a
 * successful isValid first. show reports the album id and builds the notification itself instead
 * of using the base path. It posts through NotificationHelper, and a tap goes to StartupActivity
 * carrying the AlbumDetailActivity intent.
 */
package com.brivanix.zapya.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.brivanix.library.account.AlbumManager;
import com.brivanix.library.object.Album;
import com.brivanix.library.object.DmMsg;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.AlbumDetailActivity;
import com.brivanix.zapya.activity.StartupActivity;
import com.brivanix.zapya.message.MessageDispatcher;
import com.brivanix.zapya.util.DataReportUtils;

import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class AlbumNotification extends BaseNotification {

    private String content;
    private Album album;

    public AlbumNotification(Context context, DmMsg msg) {
        super(context, msg);
    }

    @Override
    public void parse() {
        try {
            // msg.content is the same text the base constructor already parsed into info; here it
            // is read again as raw JSON.
            JSONObject json = new JSONObject(msg.content);
            String albumName = json.optString("title");
            content = json.optString("content");
            album = AlbumManager.INSTANCE.getAlbum(albumName);
        } catch (Exception e) {
            valid = false;
        }
        // Also covers a lookup that returned no album without throwing, so valid ends false
        // whenever album is null.
        if (album == null) {
            valid = false;
        }
    }

    @Override
    public void apply() {
    }

    @Override
    public String getTitle() {
        return album.name;
    }

    @Override
    public String getText() {
        return content;
    }

    @Override
    public int getId() {
        return (int) album.id;
    }

    @Override
    public Intent getIntent() {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("album", album);
        intent.putExtra("notifyId", getId());
        intent.putExtra("report_notification", msg.msgId);
        intent.setAction("com.kuaina.play.album");
        return intent;
    }

    @SuppressLint("NewApi")
    @Override
    public void show() {
        // The report is sent before the session check, so it goes out even when no notification is
        // posted.
        DataReportUtils.INSTANCE.reportIdEvent(0, String.valueOf(album.id));

        if (MessageDispatcher.isSessionAllowed(String.valueOf(album.id))) {
            return;
        }

        PendingIntent pi = createPendingIntent(getId());
        if (pi == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(getTitle())
                .setContentText(getText())
                .setContentIntent(pi).setTicker(getTitle())
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.icon);
        Notification notification = builder.build();

        // Sound is added after build by OR-ing into defaults, which keeps the vibrate default:
        // DEFAULT_VIBRATE (2) | DEFAULT_SOUND (1) gives 3.
        if (!NotificationHelper.shouldMute()) {
            notification.defaults = notification.defaults
                    | Notification.DEFAULT_SOUND;
        }

        // Goes through the helper's handler, so a second post for the same album id, made while
        // the first is still queued, replaces it after a 2 s delay.
        NotificationHelper.getInstance().sendNotification(getId(), notification);
    }

    private PendingIntent createPendingIntent(int id) {
        Intent intentx = new Intent(this.context, StartupActivity.class);
        intentx.putExtra("extra_intent", getIntent());
        intentx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // -1 falls back to getId. For an album with id 42 the request code is 42, so each album
        // gets its own PendingIntent, and FLAG_UPDATE_CURRENT only replaces the extras of an
        // earlier one for that same album.
        final int requestCode = id == -1 ? getId() : id;
        intentx.putExtra("extra_target", "notification");
        PendingIntent pi = PendingIntent.getActivity(this.context,
                requestCode, intentx, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

}
