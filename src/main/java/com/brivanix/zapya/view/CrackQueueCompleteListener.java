/*
 * Completion callback from DownloadServiceUtil for the crack dialog: it only shows the
 * added-to-download-queue toast. The dialog reference is held but never used.
 */
package com.brivanix.zapya.view;

import com.brivanix.zapya.R;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.util.DownloadServiceUtil;

class CrackQueueCompleteListener implements DownloadServiceUtil.CompletionCallback {

    final DialogSearchCrack dialog;

    CrackQueueCompleteListener(DialogSearchCrack dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onComplete() {
        ToastUtil.showToast(R.string.has_added_to_download_queue);
    }
}
