/*
 * Sets up the manager's change tracking: it loads the common cache, opens and closes the app
 * category, then attaches directory observers, one package and storage broadcast receiver, and
 * media store content observers. Each observer or receiver is created only while its manager field
 * is null, so running the task again leaves existing registrations alone. All created objects are
 * stored on the manager, where WatcherResetTask later replaces the directory observers.
 */
package com.brivanix.library.localfiles;

import android.content.IntentFilter;
import android.provider.MediaStore;

import com.brivanix.library.account.StorageManager2;

/**
 * Runnable to register media sources and observers.
 */
class MediaRegisterTask implements Runnable {
    final LocalFilesManager manager;

    MediaRegisterTask(LocalFilesManager outerClass) {
        this.manager = outerClass;
    }

    @Override
    public void run() {
        this.manager.commonCache.load(LocalFilesManager.context);
        // The app category is opened with 32 and then with 0, and each is closed right away
        // through the handle that openCategory returned.
        int scanAppType = this.manager.openCategory("app", 32);
        this.manager.closeCategory(scanAppType);
        scanAppType = this.manager.openCategory("app", 0);
        this.manager.closeCategory(scanAppType);
        if (this.manager.dmDirObserver == null) {
            // The music, video and photo paths are read from StorageManager2 as they stand now;
            // WatcherResetTask rebuilds these three observers after a refresh.
            this.manager.dmDirObserver = this.manager.new PathObserver(StorageManager2.getInstance().getMusicDir());
            this.manager.dmDirObserver.startWatching();
        }

        if (this.manager.dirObserver == null) {
            this.manager.dirObserver = this.manager.new PathObserver(StorageManager2.getInstance().getVideoDir());
            this.manager.dirObserver.startWatching();
        }
        if (this.manager.rootDirObserver == null) {
            this.manager.rootDirObserver = this.manager.new PathObserver(StorageManager2.getInstance().getPhotoDir());
            this.manager.rootDirObserver.startWatching();
        }
        if (this.manager.localAppReceiver == null) {
            this.manager.localAppReceiver = this.manager.new AppChangeReceiver();
            // This filter declares the package data scheme, so it only matches intents that carry
            // a package: URI.
            IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
            intentFilter.addAction("com.brivanix.zapya.action.filemgr.appremove");
            intentFilter.addDataScheme("package");
            LocalFilesManager.context.registerReceiver(this.manager.localAppReceiver, intentFilter);
            // A second filter for the custom remove action with no data scheme, so that action
            // also reaches the receiver when it is sent without a data URI.
            intentFilter = new IntentFilter("com.brivanix.zapya.action.filemgr.appremove");
            LocalFilesManager.context.registerReceiver(this.manager.localAppReceiver, intentFilter);
            // Mount and unmount broadcasts carry a file: URI, hence the file scheme on this third
            // filter, which feeds the same receiver.
            intentFilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
            intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
            intentFilter.addDataScheme("file");
            LocalFilesManager.context.registerReceiver(this.manager.localAppReceiver, intentFilter);
        }
        if (this.manager.imageObserver == null) {
            // MediaObserver(2) watches external audio, MediaObserver(1) external video, and
            // MediaObserver(3) and MediaObserver(7) external images, each including descendant
            // URIs because of the true flag.
            this.manager.imageObserver = this.manager.new MediaObserver(2);
            LocalFilesManager.context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, this.manager.imageObserver);
        }
        if (this.manager.videoObserver == null) {
            this.manager.videoObserver = this.manager.new MediaObserver(1);
            LocalFilesManager.context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, this.manager.videoObserver);
        }
        if (this.manager.audioObserver == null) {
            this.manager.audioObserver = this.manager.new MediaObserver(3);
            LocalFilesManager.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this.manager.audioObserver);
        }
        if (this.manager.appContentObserver == null) {
            this.manager.appContentObserver = this.manager.new MediaObserver(7);
            LocalFilesManager.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this.manager.appContentObserver);
        }
        // The destroying flag is set only after every registration above has run.
        this.manager.destroying = true;
    }
}
