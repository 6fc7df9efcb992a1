package com.brivanix.zapya.util;

/**
 * Deferred un-collect callback, posted 1200 ms after success; calls onComplete.
 */
class DiscollectDelayRunnable implements Runnable {
    DiscollectDelayRunnable(CollectResultListener listener) {
        owner = listener;
    }

    @Override
    public void run() {
        owner.actionListener.onComplete();
    }

    final CollectResultListener owner;
}
