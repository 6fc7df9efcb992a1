/*
 * DownloadCompleteListener posts this to the main handler. It shows the delete-success toast and
 * refreshes the storage display through the listener's fragment reference.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.zapya.R;

class DownloadToastRunnable implements Runnable {

    final DownloadCompleteListener listener;

    DownloadToastRunnable(DownloadCompleteListener downloadCompleteListener) {
        this.listener = downloadCompleteListener;
    }

    @Override
    public void run() {
        this.listener.fragment.toast(R.string.download_toast_delete_success);
        this.listener.fragment.refreshStorage();
    }
}
