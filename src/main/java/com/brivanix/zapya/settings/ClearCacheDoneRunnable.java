/*
 * Completion callback for the disk-cache clear started in DmNormalPreferenceActivity; it closes
 * that activity's progress dialog, then shows a done toast.
 */
package com.brivanix.zapya.settings;

import com.brivanix.zapya.R;

class ClearCacheDoneRunnable implements Runnable {
    final DmNormalPreferenceActivity activity;

    ClearCacheDoneRunnable(DmNormalPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mDialog.dismiss();
        activity.toast(R.string.dm_clear_done);
    }
}
