/*
 * Background thread that deletes the stranger view's conversation by its uniqueKey through
 * ConversationLoader, then notifies the view's handler.
 */
package com.brivanix.zapya.view;

import android.text.TextUtils;

import com.brivanix.zapya.message.profile.ConversationLoader;

class ConversationCheckThread extends Thread {

    final StrangerMessageView view;

    ConversationCheckThread(StrangerMessageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Nothing happens when there is no conversation or its key is empty, and then no message
        // is sent to the handler either.
        if (view.conversation != null && !TextUtils.isEmpty(view.conversation.uniqueKey)) {
            int rows = ConversationLoader.deleteConversation(view.getContext().getContentResolver(),
                    view.conversation.uniqueKey);
            // DEKETE_DONE is sent only when a row was actually deleted.
            if (rows > 0) {
                view.mHandler.sendEmptyMessage(StrangerMessageView.DEKETE_DONE);
            }
        }
    }

}
