/*
 * Runs once the observer's delay has passed. It clears the dialog's request flag so later changes
 * can schedule again, then reloads the view for mId.
 */
package com.brivanix.zapya.view;

class DelayedRefreshTask implements Runnable {

    final RequestFlagObserver observer;

    DelayedRefreshTask(RequestFlagObserver requestFlagObserver) {
        this.observer = requestFlagObserver;
    }

    @Override
    public void run() {
        this.observer.dialog.mRequestFlag.set(false);
        this.observer.dialog.setViewByTransferId(observer.dialog.mId);
    }
}
