/*
 * Posts notifications for NotificationHelper's main-looper handler; each message carries the
 * notification id in what and the Notification in obj.
 */
package com.brivanix.zapya.notification;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;

class NotificationCallback implements Handler.Callback {

    final NotificationHelper helper;

    NotificationCallback(NotificationHelper helper) {
        this.helper = helper;
    }

    @Override
    public boolean handleMessage(Message msg) {
        helper.notificationManager.notify(msg.what, (Notification) msg.obj);
        // Returning true marks the message handled, so the Handler's own handleMessage is skipped.
        return true;
    }
}
