package com.brivanix.zapya.fragment;

import android.content.DialogInterface;

/**
 * The notice that a disconnect is still under way: acknowledged, it closes.
 */
class DisconnectWaitListener implements DialogInterface.OnClickListener {
    final UserheadFragment fragment;

    DisconnectWaitListener(UserheadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
