package com.brivanix.zapya.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.brivanix.zapya.R;
import com.brivanix.zapya.util.FileInfo;
import com.brivanix.zapya.util.UpdateChecker;

/**
 * The check that the version screen starts: fetches the online version off the main thread, then
 * closes the progress dialog and offers the update, or says that this version is current.
 */
class CheckVersionTask extends AsyncTask<Void, Void, FileInfo> {

    final VersionActivity activity;
    final ProgressDialog progressDialog;

    CheckVersionTask(VersionActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    protected FileInfo doInBackground(Void... params) {
        return UpdateChecker.check(activity);
    }

    @Override
    protected void onPostExecute(FileInfo info) {
        progressDialog.dismiss();
        if (activity.isFinishing()) {
            return;
        }
        if (info == null) {
            activity.showNoticeDialog(activity.getString(R.string.msg_no_online_access));
        } else if (UpdateChecker.isUpgradeNeeded(activity, info, false)) {
            UpdateChecker.selectStartDownload(activity, info);
        } else {
            activity.showNoticeDialog(activity.getString(R.string.msg_version_up_to_date));
        }
    }
}
