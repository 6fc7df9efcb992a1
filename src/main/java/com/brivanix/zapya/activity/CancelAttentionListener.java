package com.brivanix.zapya.activity;

import android.content.DialogInterface;

import com.brivanix.zapya.adapter.VerifyedUsersAdapter.VerifiedUser;

/**
 * "OK" of the cancel-attention question: drops the attention to the verified user.
 */
class CancelAttentionListener implements DialogInterface.OnClickListener {
    final VerifiedUsersActivity activity;
    final VerifiedUser user;

    CancelAttentionListener(VerifiedUsersActivity activity, VerifiedUser user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.addOrCancelAttention(user);
    }
}
