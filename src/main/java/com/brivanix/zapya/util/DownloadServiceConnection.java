/*
 * Binding callback for the service of DownloadServiceUtil. On connect it stores the service in the
 * owner, initialises it and calls mergePending. It then drains the owner's pendingTasks onto a
 * single-thread executor, so queued tasks reach addTask in queue order. On disconnect it cancels
 * all download notifications.
 */
package com.brivanix.zapya.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.zapya.manager.FeedBackService;
import com.brivanix.zapya.notification.DownloadNotificationManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class DownloadServiceConnection implements ServiceConnection {
    final DownloadServiceUtil owner;

    DownloadServiceConnection(DownloadServiceUtil owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        DownloadNotificationManager.getInstance().cancelAll();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DebugLog.debug(DownloadServiceUtil.TAG, "DownloadServiceUtil ServiceConnection onServiceConnected");
        FeedBackService.FeedBackBinder binder = (FeedBackService.FeedBackBinder) service;
        // From this point, enqueueDownload calls addTask directly instead of queuing.
        owner.feedBackService = binder.getService();
        owner.feedBackService.init(GlobalState.getContext());
        owner.feedBackService.mergePending();
        // Run the tasks queued while the service was not bound
        ExecutorService es = Executors.newFixedThreadPool(1);
        while (!owner.pendingTasks.isEmpty()) {
            es.submit(owner.pendingTasks.poll());
        }
        // shutdown still runs every task already submitted, then lets the single thread end.
        es.shutdown();
    }
}
