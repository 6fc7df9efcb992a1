package com.brivanix.zapya.adapter;

import com.brivanix.zapya.callback.ResultListener;

/**
 * After a follow from the phone contacts list, the rows are drawn again so the followed contact
 * loses its follow button.
 */
class PhoneContactFollowCallback implements ResultListener {
    final PhoneContactFollowClickListener listener;

    PhoneContactFollowCallback(PhoneContactFollowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        listener.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure() {
        listener.adapter.notifyDataSetChanged();
    }
}
