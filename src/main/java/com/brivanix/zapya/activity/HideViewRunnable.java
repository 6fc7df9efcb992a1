package com.brivanix.zapya.activity;

import android.view.View;

/**
 * Hides the big letter shown while scrolling the contacts by the alphabet.
 */
class HideViewRunnable implements Runnable {
    final PhoneContactsListActivity activity;

    HideViewRunnable(PhoneContactsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pyView.setVisibility(View.GONE);
    }
}
