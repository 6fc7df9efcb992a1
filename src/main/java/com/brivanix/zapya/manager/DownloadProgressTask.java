/*
 * Saves a download's progress values and updates its notification, but only while that download's
 * notification is showing.
 */
package com.brivanix.zapya.manager;

import android.content.ContentValues;

import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.library.download.DownloadInfo;
import com.brivanix.zapya.notification.DownloadNotificationManager;

class DownloadProgressTask implements Runnable {
    final DownloadListener listener;
    final DownloadInfo task;
    final ContentValues values;

    DownloadProgressTask(DownloadListener listener, DownloadInfo task, ContentValues values) {
        this.listener = listener;
        this.task = task;
        this.values = values;
    }

    @Override
    public void run() {
        if (DownloadNotificationManager.getInstance().isShowing((int)this.task.downloadId)) {
            this.listener.service.dbHelper.enqueue(this.values, DownloadDatabaseHelper.CONTENT_URI, this.task.downloadId);
            int progress = 0;
            // Percent is currentbytes times 100 divided by totalBytes; for example, 512 of 2048
            // bytes gives 51200 / 2048 = 25. Multiplying first keeps integer precision, and the
            // zero-total check avoids dividing by zero, leaving progress at 0.
            if (this.values.get("currentbytes") != null && this.task.totalBytes != 0) {
                // The value passes through String.valueOf and then Long.valueOf, so it parses
                // whether it is stored as a number or as a numeric string.
                progress = (int) ((Long.valueOf(String.valueOf(this.values.get("currentbytes"))).longValue() * 100) / this.task.totalBytes);
            }
            DownloadNotificationManager.getInstance().updateProgress((int)this.task.downloadId, this.task.title, progress, this.values);
        }
    }
}
