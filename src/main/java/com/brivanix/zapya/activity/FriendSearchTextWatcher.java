package com.brivanix.zapya.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the friend list by the text typed in its search box, after each change.
 */
class FriendSearchTextWatcher implements TextWatcher {
    final UserFriendListActivity activity;

    FriendSearchTextWatcher(UserFriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.adapter.getFilter().filter(s.toString());
    }
}
