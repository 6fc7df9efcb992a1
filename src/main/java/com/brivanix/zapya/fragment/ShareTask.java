package com.brivanix.zapya.fragment;

/**
 * Posts the cloud video off the UI thread.
 */
class ShareTask implements Runnable {
    final AddCloudVideoFragment fragment;

    ShareTask(AddCloudVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.postShare();
    }
}
