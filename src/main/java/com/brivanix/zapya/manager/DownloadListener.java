/*
 * Receives download callbacks and moves database and service work onto the service's worker
 * handler. Added downloads send a start broadcast, open a progress notification and report the
 * transfer. Progress changes post a DownloadProgressTask. Ended downloads send an end broadcast,
 * then post DownloadCompleteTask when values are supplied, or else remove the row and files and
 * post DownloadEndTask.
 */
package com.brivanix.zapya.manager;

import android.content.ContentValues;
import android.content.Intent;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.download.DownloadInfo;
import com.brivanix.library.download.DownloadObserver;
import com.brivanix.zapya.notification.DownloadNotificationManager;
import com.brivanix.zapya.util.DataReportUtils;

class DownloadListener implements DownloadObserver {
    final FeedBackService service;

    DownloadListener(FeedBackService service) {
        this.service = service;
    }

    @Override
    public void onDownloadChanged(DownloadInfo info, ContentValues contentValues) {
        this.service.workerHandler.post(new DownloadProgressTask(this, info, contentValues));
    }

    @Override
    public void onDownloadUpdated(DownloadInfo info, int state, ContentValues contentValues) {
        Intent donwloadEndIntent = new Intent("com.brivanix.action.endDownload");
        this.service.sendBroadcast(donwloadEndIntent);
        DebugLog.debug("DownloadProgress", "download end, status is " + state);
        // Null values mean the download ends with nothing to save: its provider row and files are
        // removed here, before the end task is posted.
        if (contentValues == null) {
            this.service.appContext.getContentResolver().delete(info.getUri(), null, null);
            info.deleteFiles();
            this.service.workerHandler.post(new DownloadEndTask(this, state, info));
            return;
        }
        this.service.workerHandler.post(new DownloadCompleteTask(this, contentValues, info, state));
    }

    @Override
    public void onDownloadAdded(DownloadInfo info) {
        Intent downloadStartIntent = new Intent("com.brivanix.action.startDownload");
        this.service.sendBroadcast(downloadStartIntent);
        // The long downloadId is cast to int as the notification id, and DownloadProgressTask must
        // use the same cast to find the notification.
        DownloadNotificationManager.getInstance().startNotification((int)info.downloadId, info.title);
        DataReportUtils.INSTANCE.reportFileTransfer(2, -1, info.title, info.url, "", "", "");
    }
}
