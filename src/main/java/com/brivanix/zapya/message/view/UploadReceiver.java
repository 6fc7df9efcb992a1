/*
 * A broadcast receiver that hands each upload result, with its action and message id, to
 * UploadStatusTask on a new thread, so no database work runs in onReceive.
 */
package com.brivanix.zapya.message.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UploadReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without messageID gives -1, which is passed on unchanged.
        long longExtra = intent.getLongExtra("messageID", -1L);
        new Thread(new UploadStatusTask(this, longExtra, context, action)).start();
    }
}
