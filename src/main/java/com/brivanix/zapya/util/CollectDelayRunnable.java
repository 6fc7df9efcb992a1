package com.brivanix.zapya.util;

/**
 * Deferred collect callback, posted 1200 ms after success; calls onCollected.
 */
class CollectDelayRunnable implements Runnable {
    CollectDelayRunnable(CollectResultListener listener) {
        owner = listener;
    }

    @Override
    public void run() {
        owner.actionListener.onCollected();
    }

    final CollectResultListener owner;
}
