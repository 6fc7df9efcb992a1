package com.brivanix.zapya.fragment;

import android.database.ContentObserver;

/**
 * Reloads the session screen when its rows change, while auto-load is on.
 */
final class SessionObserver extends ContentObserver {
    private static final int RELOAD = 801;

    final SessionFragment fragment;

    SessionObserver(SessionFragment fragment) {
        super(fragment.mHandler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (fragment.mAutoLoad && !fragment.mHandler.hasMessages(RELOAD)) {
            fragment.mHandler.sendMessage(fragment.mHandler.obtainMessage(RELOAD, false));
        }
    }
}
