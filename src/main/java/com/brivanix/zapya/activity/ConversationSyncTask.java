package com.brivanix.zapya.activity;

/**
 * The periodic feedback sync of ConversationActivity, run on its executor.
 */
final class ConversationSyncTask implements Runnable {
    final ConversationActivity activity;

    ConversationSyncTask(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.defaultConversation != null) {
            activity.sync();
        }
    }
}
