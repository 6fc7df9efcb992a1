/*
 * Posts a single notification, always under NOTIFY_ID_HOME. Its text comes from the message JSON,
 * and a tap opens HomeActivity through StartupActivity on a page picked by the "pt" value. show
 * overrides the base path, so neither MessageDispatcher nor getNotifyFlags is consulted here.
 * getIntent returns null because createPendingIntent builds the target intent itself. Sound is
 * added only when NotificationHelper.shouldMute is false.
 */
package com.brivanix.zapya.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.brivanix.library.object.DmMsg;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.HomeActivity;
import com.brivanix.zapya.activity.StartupActivity;
import com.brivanix.zapya.util.DataReportUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackNotification extends BaseNotification {

    public static final String CALLBACK_EXTRA = "call_back";
    public static final int TARGET_HOME = 1;
    public static final int TARGET_GAMES = 2;
    public static final int TARGET_RECOM = 3;

    private String content;
    private int pageType = TARGET_HOME;

    public CallbackNotification(Context context, DmMsg msg) {
        super(context, msg);
    }

    @Override
    public void parse() {
        try {
            JSONObject json = new JSONObject(msg.content);
            content = json.optString("content");
            // optInt yields 0 when "pt" is absent or not numeric, and the switch sends 0 to the
            // home screen. If the JSON itself fails to parse, content stays null, pageType keeps
            // TARGET_HOME and valid stays true.
            pageType = json.optInt("pt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void apply() {
    }

    @Override
    public String getTitle() {
        return content;
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public int getId() {
        return NotificationHelper.NOTIFY_ID_HOME;
    }

    @Override
    public int getNotifyFlags() {
        return BaseNotification.FLAG_SOUND | BaseNotification.FLAG_LIGHTS
                | BaseNotification.FLAG_VIBRATE;
    }

    @Override
    public Intent getIntent() {
        return null;
    }

    @Override
    public void show() {
        PendingIntent pi = createPendingIntent(getId());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(getTitle())
                .setContentText(getText()).setContentIntent(pi)
                .setTicker(getTitle()).setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.icon);

        Notification notification = builder.build();
        // DEFAULT_VIBRATE (2) gains DEFAULT_SOUND (1) only when not muted.
        if (!NotificationHelper.shouldMute()) {
            notification.defaults = notification.defaults
                    | Notification.DEFAULT_SOUND;
        }

        NotificationHelper.getInstance().sendNotification(getId(), notification);
    }

    private PendingIntent createPendingIntent(int id) {
        // Sent each time a pending intent is built, which show does once per call.
        DataReportUtils.INSTANCE.reportIdEvent(0,
                String.valueOf(msg.msgId));
        Intent intent = null;
        switch (pageType) {
            // unknown page types open the home screen
            default:
            case TARGET_HOME: {
                intent = new Intent(context, HomeActivity.class);
                break;

            }
            case TARGET_GAMES: {
                intent = new Intent(context, HomeActivity.class);
                // Games sets extra_target 0 and extra_page -3; the recommendation case sets only
                // extra_target -2.
                intent.putExtra("extra_target", 0);
                intent.putExtra("extra_page", -3);
                break;
            }
            case TARGET_RECOM: {
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("extra_target", -2);
                break;

            }
        }

        // The default label ensures intent is set here for every pageType.
        intent.putExtra(CALLBACK_EXTRA, msg.msgId);
        intent.putExtra("report_notification", msg.msgId);
        Intent intentx = new Intent(context, StartupActivity.class);
        intentx.putExtra("extra_intent", intent);
        intentx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // getId is always NOTIFY_ID_HOME (2008), so every callback notification shares one
        // PendingIntent. FLAG_UPDATE_CURRENT makes the newest message id replace the extras of the
        // one already shown.
        final int requestCode = id == -1 ? getId() : id;
        intentx.putExtra("extra_target", "notification");
        PendingIntent pi = PendingIntent.getActivity(context, requestCode,
                intentx, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

}
