package com.brivanix.zapya.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Offline at first start: OK opens the network settings; coming back (request 101) routes again.
 */
class NoNetworkDialogListener implements DialogInterface.OnClickListener {
    static final int REQUEST_NETWORK_SETTINGS = 101;

    final CoverActivity activity;

    NoNetworkDialogListener(CoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), REQUEST_NETWORK_SETTINGS);
    }
}
