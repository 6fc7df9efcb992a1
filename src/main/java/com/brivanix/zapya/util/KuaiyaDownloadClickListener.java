/*
 * Confirm-button listener that starts the APK download. It logs, clears the dialog-shown flag,
 * then runs an ApkDownloadTask on versionInfo.path, which holds the URL element parsed from the
 * version file.
 */
package com.brivanix.zapya.util;

import android.content.Context;
import android.content.DialogInterface;

import com.brivanix.library.common.util.DebugLog;

final class KuaiyaDownloadClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final FileInfo versionInfo;

    KuaiyaDownloadClickListener(Context context, FileInfo versionInfo) {
        this.context = context;
        this.versionInfo = versionInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DebugLog.info(UpdateChecker.TAG, "download kuaiya apk");
        // reset flag
        UpdateChecker.isStartDownloadDialogShown = false;
        new ApkDownloadTask(context, versionInfo).execute(versionInfo.path);
    }
}
