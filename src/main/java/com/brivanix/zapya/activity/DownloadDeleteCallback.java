/*
 * Counts down finished download-task deletions in a DeleteState counter and posts one success
 * toast to the activity's main handler when the count reaches zero.
 */
package com.brivanix.zapya.activity;

import com.brivanix.library.download.DownloadTask;

class DownloadDeleteCallback implements DownloadTask.TaskCallback {
    final DownloadedDeleteActivity activity;
    final DownloadedDeleteActivity.DeleteState state;
    DownloadDeleteCallback(DownloadedDeleteActivity activity, DownloadedDeleteActivity.DeleteState state) {
        super();
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void onComplete(DownloadTask task, boolean userActived) {
        // Only the completion that brings the count exactly to 0 posts the toast; with a count of
        // 3, the third completion posts it.
        state.count--;
        if (state.count == 0) {
            activity.mMainHandler.post(new DeleteSuccessToast(this));
        }
    }
}
