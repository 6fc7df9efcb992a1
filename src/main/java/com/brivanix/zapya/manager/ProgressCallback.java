package com.brivanix.zapya.manager;

import com.brivanix.library.listener.ListenerHost;
import com.brivanix.library.download.DownloadInfo;

/**
 * Only the merge's exit code is forwarded, to finishMerge, together with the path and task fixed
 * at construction. Speed and message callbacks are ignored.
 */
class ProgressCallback implements ListenerHost.OutputListener {
    final FeedBackService service;
    final String path;
    final DownloadInfo task;

    ProgressCallback(FeedBackService service, String path, DownloadInfo task) {
        this.service = service;
        this.path = path;
        this.task = task;
    }

    @Override
    public void onExit(int progressValue) {
        this.service.finishMerge(progressValue, this.path, this.task);
    }

    @Override
    public void onSpeed(float speed) {
    }

    @Override
    public void onMessage(String message) {
    }
}
