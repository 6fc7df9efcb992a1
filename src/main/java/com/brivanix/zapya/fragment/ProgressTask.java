package com.brivanix.zapya.fragment;

import com.brivanix.zapya.R;
import com.brivanix.zapya.view.DmProgressDialog;

/**
 * Shows the wait dialog while the cloud video is posted.
 */
class ProgressTask implements Runnable {
    final AddCloudVideoFragment fragment;

    ProgressTask(AddCloudVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.progress = new DmProgressDialog(fragment.getActivity());
        fragment.progress.setMessage(R.string.common_please_wait);
        fragment.progress.show();
    }
}
