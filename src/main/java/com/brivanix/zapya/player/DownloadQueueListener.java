package com.brivanix.zapya.player;

import com.brivanix.zapya.R;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.util.DownloadServiceUtil;

/**
 * The playing video is queued for download.
 */
class DownloadQueueListener implements DownloadServiceUtil.CompletionCallback {
    final VideoPlayerLayout layout;

    DownloadQueueListener(VideoPlayerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onComplete() {
        ToastUtil.showToast(R.string.has_added_to_download_queue);
    }
}
