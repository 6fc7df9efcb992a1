/*
 * When DownloadServiceUtil reports completion for the album list, shows the added-to-queue toast
 * and then tells the album list's mActionDone listener that the action finished.
 */
package com.brivanix.zapya.view;

import com.brivanix.zapya.R;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.util.DownloadServiceUtil;

class DownloadQueueCompleteListener implements DownloadServiceUtil.CompletionCallback {


    final DialogAlbumList albumList;

    DownloadQueueCompleteListener(DialogAlbumList albumList) {
        this.albumList = albumList;
    }

    @Override
    public void onComplete() {
        ToastUtil.showToast(R.string.has_added_to_download_queue);
        albumList.mActionDone.onActionDone();
    }
}
