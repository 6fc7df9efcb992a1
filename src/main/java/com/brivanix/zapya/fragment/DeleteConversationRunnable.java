/*
 * Runnable that removes one conversation by passing the fragment's content resolver and the
 * conversation's unique key to ConversationLoader.deleteConversation, which does the work when the
 * runnable runs.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.library.message.Conversation;
import com.brivanix.zapya.message.profile.ConversationLoader;

final class DeleteConversationRunnable implements Runnable {

    DeleteConversationRunnable(MessageBoxFragment fragment, Conversation conv) {
        this.fragment = fragment;
        this.conversation = conv;
    }

    @Override
    public void run() {
        ConversationLoader.deleteConversation(fragment.resolver, conversation.uniqueKey);
    }

    final MessageBoxFragment fragment;
    final Conversation conversation;
}
