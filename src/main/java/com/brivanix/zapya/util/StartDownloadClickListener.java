/*
 * Button listener that opens UpdateChecker's select dialog, followed by its confirm step, for the
 * stored context and version info; the positive button of showSelectDownloadDialog uses it.
 */
package com.brivanix.zapya.util;

import android.content.Context;
import android.content.DialogInterface;

final class StartDownloadClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final FileInfo versionInfo;

    StartDownloadClickListener(Context context, FileInfo versionInfo) {
        this.context = context;
        this.versionInfo = versionInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateChecker.showStartDownloadDialog(context, versionInfo);
    }
}
