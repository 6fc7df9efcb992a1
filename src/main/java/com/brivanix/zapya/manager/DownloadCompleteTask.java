/*
 * Finishes a download that has values to save. It queues the final values for the download row,
 * then has the service handle the end event, and for a download linked to a chat message it
 * records the saved path on that message row.
 */
package com.brivanix.zapya.manager;

import android.content.ContentValues;

import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.library.download.DownloadInfo;
import com.brivanix.library.provider.contract.MessageContract;

class DownloadCompleteTask implements Runnable {
    final DownloadListener listener;
    final ContentValues values;
    final DownloadInfo task;
    final int status;

    DownloadCompleteTask(DownloadListener listener, ContentValues values, DownloadInfo task, int status) {
        this.listener = listener;
        this.values = values;
        this.task = task;
        this.status = status;
    }

    @Override
    public void run() {
        this.listener.service.dbHelper.enqueue(this.values, DownloadDatabaseHelper.CONTENT_URI, this.task.downloadId);
        this.listener.service.handleTaskEvent(this.status, this.task);
        // Checks the DownloadInfo's own status field, not the status passed in. A msgId of 0 or
        // below means no linked message; "lp" is written only when that status is 0.
        if (this.task.msgId > 0 && this.task.status == 0) {
            ContentValues cv = new ContentValues();
            cv.put("lp", this.task.path);
            this.listener.service.dbHelper.enqueue(cv, MessageContract.CONTENT_URI, this.task.msgId);
        }
    }
}
