package com.brivanix.zapya.fragment;

import com.brivanix.zapya.connection.ConnectFsm;

/**
 * The connection attempt ended: done shows connected, anything else lets the user try again.
 */
class StopFsmDoneRunnable implements Runnable {
    final UserheadFragment fragment;
    final int result;

    StopFsmDoneRunnable(UserheadFragment fragment, int result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }
        if (result == ConnectFsm.RESULT_DONE) {
            fragment.switchToConnectedIndi();
        } else {
            fragment.switchToConnectIndi();
        }
    }
}
