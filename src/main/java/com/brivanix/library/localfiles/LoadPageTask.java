/*
 * Carries a page index and, when run, hands it to the manager's notifyCategoryChanged on whichever
 * thread executes the task.
 */
package com.brivanix.library.localfiles;

/**
 * Runnable that notifies a category change.
 */
class LoadPageTask implements Runnable {
    final LocalFilesManager manager;
    final int pageIndex;

    LoadPageTask(LocalFilesManager outerClass, int scanpage) {
        this.manager = outerClass;
        this.pageIndex = scanpage;
    }

    @Override
    public void run() {
        this.manager.notifyCategoryChanged(this.pageIndex);
    }
}
