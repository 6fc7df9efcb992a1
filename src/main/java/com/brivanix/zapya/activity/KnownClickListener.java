package com.brivanix.zapya.activity;

import android.content.DialogInterface;

/**
 * The "I see" button of the version screen's notice: closes the notice.
 */
class KnownClickListener implements DialogInterface.OnClickListener {

    final VersionActivity activity;

    KnownClickListener(VersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
