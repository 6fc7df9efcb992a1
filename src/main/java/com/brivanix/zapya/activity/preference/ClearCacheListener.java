package com.brivanix.zapya.activity.preference;

import com.brivanix.zapya.R;

/**
 * Runs when the request cache is cleared: closes the progress dialog and says so.
 */
class ClearCacheListener implements Runnable {
  final DmNormalPreferenceActivity activity;

  ClearCacheListener(DmNormalPreferenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.mDialog.dismiss();
    activity.toast(R.string.dm_clear_done);
  }
}
