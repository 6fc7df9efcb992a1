/*
 * Confirmation-dialog callback for deleting a conversation. The positive button asks the fragment
 * to delete the given conversation. The negative button does nothing, and both buttons return
 * true.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.library.message.Conversation;
import com.brivanix.zapya.component.CommonDialog;

final class DeleteConfirmListener implements CommonDialog.DialogCallback {

    DeleteConfirmListener(MessageBoxFragment fragment, Conversation conversation) {
        this.fragment = fragment;
        this.conversation = conversation;
    }

    @Override
    public boolean onPositiveButtonClick() {
        fragment.deleteConversation(conversation);
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }

    final MessageBoxFragment fragment;
    final Conversation conversation;
}
