package com.brivanix.zapya.fragment;

/**
 * Empties the form once the cloud video is posted.
 */
class ClearEditTask implements Runnable {
    final AddCloudVideoFragment fragment;

    ClearEditTask(AddCloudVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.editName.setText("");
        fragment.editAddress.setText("");
        fragment.editDesc.setText("");
    }
}
