/*
 * Confirms logout from the settings screen. The positive button shows a logout progress dialog on
 * the fragment and starts a LoginCheckTask. The negative button does nothing, and both return
 * true.
 */
package com.brivanix.zapya.fragment;

import android.app.ProgressDialog;

import com.brivanix.zapya.R;
import com.brivanix.zapya.component.CommonDialog;

class LogoutDialogListener implements CommonDialog.DialogCallback {
    final SettingFragment fragment;

    LogoutDialogListener(SettingFragment settingFragment) {
        this.fragment=settingFragment;
    }

    @Override
    public boolean onPositiveButtonClick() {
        // The progress dialog is made non-cancelable so it cannot be dismissed while LoginCheckTask
        // runs.
        this.fragment.progressDialog = ProgressDialog.show(this.fragment.mActivity, this.fragment.mActivity.getResources().getString(R.string.logout), this.fragment.mActivity.getResources().getString(R.string.logout_waiting));
        this.fragment.progressDialog.setCancelable(false);
        // The task is an inner class of the fragment, hence the fragment.new form. It is started
        // with no arguments.
        this.fragment.new LoginCheckTask().execute(new Void[0]);
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }
}
