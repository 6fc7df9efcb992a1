package com.brivanix.zapya.activity.preference;

import android.content.DialogInterface;

/**
 * Cancel button of the logout confirmation: only closes the dialog.
 */
class CancelLogoutListener implements DialogInterface.OnClickListener {
  final DmPreferenceActivity activity;

  CancelLogoutListener(DmPreferenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
