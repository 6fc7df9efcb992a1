/*
 * Sets PrivateTransferView's title once the conversation name loads. For a chat-room session the
 * name is wrapped in the message_box_alubm_message format string; otherwise it is shown unchanged.
 */
package com.brivanix.zapya.view;

import com.brivanix.library.message.SessionKey;
import com.brivanix.zapya.R;
import com.brivanix.zapya.message.profile.ConversationLoader;

class PrivateTransferTitleCallback extends ConversationLoader.ConversationNameHandler {

    final PrivateTransferView view;
    /**
     * The type of this session decides which title format is used.
     */
    final SessionKey sessionKey;

    PrivateTransferTitleCallback(PrivateTransferView view, SessionKey sessionKey) {
        this.view = view;
        this.sessionKey = sessionKey;
    }

    @Override
    public void onNameLoaded(String name) {
        String title = sessionKey.type == SessionKey.SESSION_MODE_CHATROOM
                ? view.getContext().getString(R.string.message_box_alubm_message, name)
                : name;
        view.mTitle.setText(title);
    }
}
