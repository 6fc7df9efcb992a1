package com.brivanix.zapya.activity;

/**
 * Routes on from the splash screen once it has shown long enough.
 */
class CoverStartRunnable implements Runnable {
    final CoverActivity activity;

    CoverStartRunnable(CoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.start();
        }
    }
}
