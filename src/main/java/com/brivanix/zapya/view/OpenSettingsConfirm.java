/*
 * Confirm callback that opens DmNormalPreferenceActivity from the download view's context when the
 * positive button is pressed. Both buttons return true, and the negative one does nothing else.
 */
package com.brivanix.zapya.view;

import android.content.Intent;

import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.settings.DmNormalPreferenceActivity;

class OpenSettingsConfirm implements CommonDialog.DialogCallback {

    final DownloadView downloadView;

    OpenSettingsConfirm(DownloadView downloadView) {
        this.downloadView = downloadView;
    }

    @Override
    public boolean onPositiveButtonClick() {
        downloadView.getContext().startActivity(new Intent(downloadView.getContext(), DmNormalPreferenceActivity.class));
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }
}
