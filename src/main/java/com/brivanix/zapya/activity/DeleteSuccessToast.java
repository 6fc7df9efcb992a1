/*
 * Runnable that toasts the download delete-success message on the activity of the
 * DownloadDeleteCallback that created it.
 */
package com.brivanix.zapya.activity;

import com.brivanix.zapya.R;

class DeleteSuccessToast implements Runnable {
    final DownloadDeleteCallback owner;
    DeleteSuccessToast(DownloadDeleteCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.toast(R.string.download_toast_delete_success);
    }
}
