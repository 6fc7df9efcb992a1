/*
 * Reacts to feedback conversation syncs. A non-empty list of sent user replies or received
 * developer replies leads to showFeedbackNotification, which broadcasts a feedback action and
 * refreshes the badge count in preferences. Only developer replies also post a system
 * notification, and only when the feedback-notification preference is on.
 */
package com.brivanix.zapya.manager;

import android.content.Intent;
import android.widget.RemoteViews;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.HomeActivity;
import com.brivanix.zapya.activity.StartupActivity;
import com.brivanix.zapya.notification.NotificationHelper;
import com.brivanix.zapya.util.MediaUtils;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

class FeedBackSyncListener implements Conversation.SyncListener {
    final FeedBackService service;

    FeedBackSyncListener(FeedBackService service) {
        this.service = service;
    }

    @Override
    public void onSendUserReply(List<Reply> replyList) {
        if (replyList != null && replyList.size() > 0) {
            showFeedbackNotification(false);
        }
    }

    /**
     * showNotification is true only for developer replies; the broadcast and the badge update run
     * in both cases.
     */
    private void showFeedbackNotification(boolean showNotification) {
        DebugLog.debug("FeedBackService", "my feedback service run change");
        Intent intent = new Intent("com.brivanix.zapya.action.feedback");
        this.service.sendBroadcast(intent);
        if (showNotification && PrefsManager.getInstance().isFeedbackNotificationShow()) {
            // Tapping opens StartupActivity, which carries the HomeActivity intent (extra_target
            // 3) as extra_intent. NEW_TASK is needed because the intent starts from a service
            // context, and CLEAR_TOP removes activities above an existing StartupActivity.
            Intent homeIntent = new Intent(this.service.getApplicationContext(), HomeActivity.class);
            homeIntent.putExtra("extra_target", 3);
            Intent startupIntent = new Intent(this.service.getApplicationContext(), StartupActivity.class);
            startupIntent.putExtra("extra_intent", homeIntent);
            startupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NotificationHelper.NotifyBuilder builder = NotificationHelper.create(this.service.getApplicationContext(), this.service.getResources().getText(R.string.feedback_notification_title), this.service.getResources().getText(R.string.feedback_notification_title), startupIntent, FeedBackService.REQUEST_CODE);
            // A custom RemoteViews layout replaces the default content and shows the same title
            // string that is used for the title, text and ticker.
            RemoteViews views = new RemoteViews(this.service.getPackageName(), R.layout.feedback_layout);
            views.setTextViewText(R.id.feed_back_tv, this.service.getResources().getText(R.string.feedback_notification_title));
            builder.setContent(views);
            // The notification dismisses itself when tapped and uses light, sound and vibration.
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.icon21);
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(this.service.getResources().getText(R.string.feedback_notification_title));
            builder.applyLight(true);
            builder.applySound(true);
            builder.applyVibrate(true);
            NotificationHelper.getInstance().show(builder);
        }
        // The badge is set from a fresh count of feedback replies rather than incremented, so
        // repeated syncs do not inflate it.
        PrefsManager.getInstance().setFeedbackBadgeNew(MediaUtils.countFeedbackReplies(this.service.getApplicationContext()));
    }

    @Override
    public void onReceiveDevReply(List<DevReply> replyList) {
        if (replyList != null && replyList.size() > 0) {
            showFeedbackNotification(true);
        }
    }
}
