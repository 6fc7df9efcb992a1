/*
 * OK button of the install-retry dialog: calls installApk again with the downloaded path and the
 * task's context, and catches no exception.
 */
package com.brivanix.zapya.util;

import android.content.DialogInterface;

class InstallApkListener implements DialogInterface.OnClickListener {
    final ApkDownloadTask owner;
    final String path;

    InstallApkListener(ApkDownloadTask owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateChecker.installApk(owner.context, path);
    }
}
