package com.brivanix.zapya.util;

/**
 * Deferred un-collect callback, posted 1200 ms after success; calls onUncollected.
 */
class DiscollectDelayRunnable implements Runnable {
    DiscollectDelayRunnable(CollectResultListener listener) {
        owner = listener;
    }

    @Override
    public void run() {
        owner.actionListener.onUncollected();
    }

    final CollectResultListener owner;
}
