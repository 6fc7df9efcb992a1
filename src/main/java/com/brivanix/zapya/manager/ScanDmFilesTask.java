/*
 * Runnable that asks the service to delete files with the "dm" extension in the video directory.
 */
package com.brivanix.zapya.manager;

import com.brivanix.library.account.StorageManager2;

class ScanDmFilesTask implements Runnable {
    final FeedBackService service;

    ScanDmFilesTask(FeedBackService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.deleteFilesByExtension(StorageManager2.getInstance().getVideoDir(), "dm");
    }
}
