/*
 * Upgrade-button listener that clears the dialog-shown flag and then picks where the new APK comes
 * from. It first tries a ready kuaina.apk in the app directory, then one in the cache directory,
 * and installs whichever it finds at once. Otherwise it shows the stored confirm dialog when Wi-Fi
 * is off, or starts an ApkDownloadTask when Wi-Fi is on.
 */
package com.brivanix.zapya.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brivanix.library.common.util.NetworkUtil;

final class UpgradeClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final FileInfo versionInfo;
    /**
     * This is the confirm builder from showDialogs; its OK button starts the same download through
     * KuaiyaDownloadClickListener.
     */
    final AlertDialog.Builder builder;

    UpgradeClickListener(Context context, FileInfo versionInfo, AlertDialog.Builder builder) {
        this.context = context;
        this.versionInfo = versionInfo;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateChecker.isStartDownloadDialogShown = false;
        String apkpath = UpdateChecker.getSilentUpgradeApk(context, versionInfo);

        if (apkpath != null) {
            UpdateChecker.installApk(context, apkpath);
        } else if ((apkpath = UpdateChecker.getUpgradeApk(context, versionInfo)) != null) {
            UpdateChecker.installApk(context, apkpath);
        } else if (!NetworkUtil.isWifiConnected()) {
            builder.create().show();
        }// 非wifi
        else {
            new ApkDownloadTask(context, versionInfo).execute(versionInfo.path);
        }
    }
}
