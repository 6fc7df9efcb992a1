package com.brivanix.zapya.fragment;

import com.brivanix.zapya.connection.ConnectFsm;

/**
 * Shortly after a quick-connect tap: when no connection got under way, the button can be used
 * again.
 */
class QuickConnectResetRunnable implements Runnable {
    final UserheadFragment fragment;

    QuickConnectResetRunnable(UserheadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }
        if (fragment.fsm == null || fragment.fsm.getState() == ConnectFsm.STATE_IDLE) {
            fragment.switchToConnectIndi();
        }
    }
}
