package com.brivanix.zapya.message.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivanix.library.common.util.DebugLog;

public class UploadReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // -1 is used when the intent carries no messageID.
        long longExtra = intent.getLongExtra("messageID", -1L);
        if ("com.brivanix.upload.SUCCESS".equals(action)) {
            DebugLog.debug("upload message", "send offline message " + longExtra);
            MessageSender.sendOfflineMessage(longExtra);
        }
        new Thread(new UploadStatusTask(this, longExtra, context, action)).start();
    }
}
