/*
 * Throttles change notifications for the property dialog. The first change sets mRequestFlag and
 * schedules one refresh 3 seconds later, and any change that arrives before DelayedRefreshTask
 * clears the flag is dropped.
 */
package com.brivanix.zapya.view;

import android.database.ContentObserver;
import android.os.Handler;

class RequestFlagObserver extends ContentObserver {

    final DmFilePropertyDialog dialog;

    RequestFlagObserver(DmFilePropertyDialog dmFilePropertyDialog, Handler handler) {
        super(handler);
        dialog = dmFilePropertyDialog;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!dialog.mRequestFlag.get()) {
            dialog.mRequestFlag.set(true);
            dialog.mHandler.postDelayed(new DelayedRefreshTask(this), 3000);
        }
    }

}
