package com.brivanix.zapya.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.brivanix.library.xmpp.service.ChatServiceProxy;

/**
 * The OK button of the test-mode dialog on the my tab: asks the chat service to add the typed
 * account as a contact.
 */
class AddFriendClickListener implements DialogInterface.OnClickListener {

    final MyFragment fragment;
    private final EditText edit;

    AddFriendClickListener(MyFragment fragment, EditText edit) {
        this.fragment = fragment;
        this.edit = edit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String account = edit.getText().toString().trim();
        if (!TextUtils.isEmpty(account)) {
            ChatServiceProxy.getInstance().approveContact(account, account);
        }
    }
}
