/*
 * Points the three directory observers at current storage paths. It refreshes StorageManager2,
 * stops any existing observers, then creates and starts new ones for the music, video and photo
 * directories, even when the fields were already set.
 */
package com.brivanix.library.localfiles;

import com.brivanix.library.account.StorageManager2;

/**
 * Refreshes the storage paths and restarts the directory observers.
 */
class WatcherResetTask implements Runnable {
    final LocalFilesManager manager;

    WatcherResetTask(LocalFilesManager outerClass) {
        this.manager = outerClass;
    }

    @Override
    public void run() {
        StorageManager2.getInstance().refresh();
        // The null checks let this task run before MediaRegisterTask has created the observers.
        // Old observers are stopped before their fields are overwritten, so they no longer watch
        // the old paths.
        if (this.manager.dmDirObserver != null) {
            this.manager.dmDirObserver.stopWatching();
        }
        if (this.manager.dirObserver != null) {
            this.manager.dirObserver.stopWatching();
        }
        if (this.manager.rootDirObserver != null) {
            this.manager.rootDirObserver.stopWatching();
        }
        this.manager.dmDirObserver = this.manager.new PathObserver(StorageManager2.getInstance().getMusicDir());
        this.manager.dmDirObserver.startWatching();
        this.manager.dirObserver = this.manager.new PathObserver(StorageManager2.getInstance().getVideoDir());
        this.manager.dirObserver.startWatching();
        this.manager.rootDirObserver = this.manager.new PathObserver(StorageManager2.getInstance().getPhotoDir());
        this.manager.rootDirObserver.startWatching();
    }
}
