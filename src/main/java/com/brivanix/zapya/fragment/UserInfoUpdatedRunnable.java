package com.brivanix.zapya.fragment;

/**
 * The connected user or link changed: the buttons show the new state.
 */
class UserInfoUpdatedRunnable implements Runnable {
    final UserheadFragment fragment;

    UserInfoUpdatedRunnable(UserheadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null && fragment.mQuitView != null) {
            fragment.resetButtons();
        }
    }
}
