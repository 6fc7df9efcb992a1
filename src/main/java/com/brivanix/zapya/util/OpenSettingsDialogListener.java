/*
 * Callback for the dialog checkNetwork shows when Wi-Fi is off and the Wi-Fi preference is not
 * set. The positive button opens DmNormalPreferenceActivity and the negative does nothing; neither
 * starts the download.
 */
package com.brivanix.zapya.util;

import android.content.Context;
import android.content.Intent;

import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.settings.DmNormalPreferenceActivity;

class OpenSettingsDialogListener implements CommonDialog.DialogCallback {
    final Context context;
    final DownloadServiceUtil owner;

    OpenSettingsDialogListener(DownloadServiceUtil owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public boolean onPositiveButtonClick() {
        Intent intent = new Intent(context, DmNormalPreferenceActivity.class);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }
}
