/*
 * Runs after an item from the collect list is queued for download. It toasts that the item was
 * added and animates the fragment's selected view toward the custom action bar.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.zapya.R;
import com.brivanix.zapya.util.AnimationHelper;
import com.brivanix.zapya.util.DownloadServiceUtil;

class DownloadQueueListener implements DownloadServiceUtil.CompletionCallback {
    final CollectFragment fragment;

    DownloadQueueListener(CollectFragment collectFragment) {
        this.fragment=collectFragment;
    }

    @Override
    public void onComplete() {
        this.fragment.toast(R.string.has_added_to_download_queue);
        AnimationHelper.animateToActionBar(this.fragment.getActivity(), this.fragment.mSelectView, this.fragment.getCustomActionBar());
    }
}
