package com.brivanix.zapya.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the session screen when an app is installed, removed or replaced, which changes how app
 * transfers show, or when the friends change.
 */
final class SessionReceiver extends BroadcastReceiver {
    private static final int RELOAD = 801;

    final SessionFragment fragment;

    SessionReceiver(SessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.isAdded() && fragment.mIsInited && !fragment.mHandler.hasMessages(RELOAD)) {
            fragment.mHandler.sendMessage(fragment.mHandler.obtainMessage(RELOAD, false));
        }
    }
}
