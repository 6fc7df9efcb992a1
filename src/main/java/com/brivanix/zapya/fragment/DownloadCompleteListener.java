/*
 * When a download task completes, this posts a DownloadToastRunnable to the fragment's main
 * handler, so the toast and the storage refresh run on that handler's thread. Nothing is posted
 * once the fragment has no activity.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.library.download.DownloadTask;

class DownloadCompleteListener implements DownloadTask.TaskCallback {
    final DownloadFragment fragment;

    DownloadCompleteListener(DownloadFragment downloadFragment) {
        this.fragment=downloadFragment;
    }

    @Override
    public void onComplete(DownloadTask downloadTask, boolean success) {
        if (this.fragment.getActivity() != null) {
            this.fragment.mMainHandler.post(new DownloadToastRunnable(this));
        }
    }
}
