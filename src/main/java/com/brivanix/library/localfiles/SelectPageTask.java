/*
 * Holds a page index and passes it to the manager's notifyCategoryChanged when run, just as
 * LoadPageTask does.
 */
package com.brivanix.library.localfiles;

/**
 * Runnable that notifies a category change.
 */
class SelectPageTask implements Runnable {

    final LocalFilesManager manager;
    final int pageIndex;

    SelectPageTask(LocalFilesManager outerClass, int page) {
        this.manager = outerClass;
        this.pageIndex = page;
    }

    @Override
    public void run() {
        this.manager.notifyCategoryChanged(this.pageIndex);
    }
}
