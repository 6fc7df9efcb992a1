/*
 * Runnable that resets the activity's shared bind text view to its unbound look: the account_bind
 * label, black text colour and the bind_btn_bg background.
 */
package com.brivanix.zapya.activity;

import com.brivanix.zapya.R;

class AccountBindTextUpdater implements Runnable {
    final AccountManagerActivity activity;
    AccountBindTextUpdater(AccountManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mSinabindText.setText(this.activity.getResources().getString(R.string.account_bind));
        this.activity.mSinabindText.setTextColor(this.activity.getResources().getColor(R.color.black));
        this.activity.mSinabindText.setBackgroundResource(R.drawable.bind_btn_bg);
    }
}
