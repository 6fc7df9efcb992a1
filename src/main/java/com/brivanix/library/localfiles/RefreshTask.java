/*
 * Runs the manager's destroyResources on whichever thread executes it; the manager reference is
 * its only state.
 */
package com.brivanix.library.localfiles;

/**
 * Runnable that releases the manager's resources.
 */
class RefreshTask implements Runnable {
    final LocalFilesManager manager;

    RefreshTask(LocalFilesManager outerClass) {
        this.manager = outerClass;
    }

    @Override
    public void run() {
        this.manager.destroyResources();
    }
}
