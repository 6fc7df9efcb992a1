/*
 * Hands one queued DownloadInfo2 to the service's addTask; it reads feedBackService when run, so
 * it must run after the service connects.
 */
package com.brivanix.zapya.util;

import com.brivanix.library.download.DownloadInfo2;

class PendingDownloadTask implements Runnable {
    final DownloadServiceUtil owner;
    final DownloadInfo2 task;

    PendingDownloadTask(DownloadServiceUtil owner, DownloadInfo2 task) {
        this.owner = owner;
        this.task = task;
    }


    @Override
    public void run() {
        owner.feedBackService.addTask(task);
    }
}
