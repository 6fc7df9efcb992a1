/*
 * Runs once the selected videos have been queued for download: it tells the user they were added
 * to the download queue and then closes the album download activity.
 */
package com.brivanix.zapya.activity;

import com.brivanix.zapya.R;
import com.brivanix.zapya.util.DownloadServiceUtil;

class DownloadQueueCompleteListener implements
        DownloadServiceUtil.CompletionCallback {
    final AlbumDownloadActivity activity;

    DownloadQueueCompleteListener(AlbumDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        activity.toast(R.string.has_added_to_download_queue);
        activity.finish();
    }
}
