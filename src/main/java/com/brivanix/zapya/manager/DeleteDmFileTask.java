/*
 * Runnable that deletes one file under the video directory, named by the given path.
 */
package com.brivanix.zapya.manager;

import android.util.Log;

import com.brivanix.library.account.StorageManager2;

import java.io.File;

class DeleteDmFileTask implements Runnable {
    final FeedBackService service;
    final String path;

    DeleteDmFileTask(FeedBackService service, String path) {
        this.service = service;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            // No separator is inserted between the directory string and the path, so the path must
            // supply one. A false return from delete() is not logged; only exceptions are.
            new File(StorageManager2.getInstance().getVideoDir() + this.path).delete();
        } catch (Exception e) {
            Log.i("FeedBackService", "delete .dm fail");
        }
    }
}
