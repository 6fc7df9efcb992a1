package com.brivanix.zapya.fragment;

/**
 * The connection attempt is progressing: the button shows it is connecting.
 */
class FsmProgressRunnable implements Runnable {
    final UserheadFragment fragment;

    FsmProgressRunnable(UserheadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.switchToConnectingIndi();
        }
    }
}
