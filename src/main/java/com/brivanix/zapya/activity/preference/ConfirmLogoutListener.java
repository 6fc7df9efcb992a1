package com.brivanix.zapya.activity.preference;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.brivanix.zapya.R;

/**
 * Sure button of the logout confirmation: a progress dialog that cannot be cancelled, then
 * LogoutTask, which dismisses it and broadcasts the logout.
 */
class ConfirmLogoutListener implements DialogInterface.OnClickListener {
  final DmPreferenceActivity activity;

  ConfirmLogoutListener(DmPreferenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.logout),
        activity.getString(R.string.logout_waiting));
    activity.progressDialog.setCancelable(false);
    activity.new LogoutTask(false, null).execute();
  }
}
