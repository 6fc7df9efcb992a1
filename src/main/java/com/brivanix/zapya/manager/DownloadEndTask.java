/*
 * Forwards a finished download's status and info to the service's handleTaskEvent, for downloads
 * that end without values to save.
 */
package com.brivanix.zapya.manager;

import com.brivanix.library.download.DownloadInfo;

class DownloadEndTask implements Runnable {
    final DownloadListener listener;
    final int status;
    final DownloadInfo task;

    DownloadEndTask(DownloadListener listener, int status, DownloadInfo task) {
        this.listener = listener;
        this.status = status;
        this.task = task;
    }

    @Override
    public void run() {
        this.listener.service.handleTaskEvent(this.status, this.task);
    }
}
