package com.brivanix.zapya.fragment;

import android.app.Activity;

import com.brivanix.library.connection.service.client.ConnectionServiceListener;
import com.brivanix.library.user.DmUserHandle;

/**
 * Connection service events for the head bar: users joining or leaving update their heads, and a
 * stopped or left group resets the buttons. Views change on the main thread.
 */
class UserheadServiceCallback extends ConnectionServiceListener {
    final UserheadFragment fragment;

    UserheadServiceCallback(UserheadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUserUpdate(final DmUserHandle user, final int status) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.updateUserHeadImages(user, status, false, true);
            }
        });
    }

    @Override
    public void onStopGroupDone() {
        resetLater();
    }

    @Override
    public void onLeaveGroupDone(int status, int reason) {
        resetLater();
    }

    private void resetLater() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new UserInfoUpdatedRunnable(fragment));
        }
    }
}
