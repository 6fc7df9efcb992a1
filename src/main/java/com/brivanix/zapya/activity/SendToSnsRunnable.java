package com.brivanix.zapya.activity;

/**
 * Shares the invite text with the preloaded picture; started on its own thread.
 */
class SendToSnsRunnable implements Runnable {
    final SnsFriendInfoActivity activity;

    SendToSnsRunnable(SnsFriendInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.sendToSns(activity.content, activity.filePath);
    }
}
