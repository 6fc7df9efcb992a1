/*
 * Content observer that makes the delete screen re-query its data whenever the watched content
 * changes, with callbacks delivered through the handler given to the constructor.
 */
package com.brivanix.zapya.activity;

import android.database.ContentObserver;
import android.os.Handler;

class DownloadedDeleteObserver extends ContentObserver {
    final DownloadedDeleteActivity activity;
    DownloadedDeleteObserver(DownloadedDeleteActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.activity.requery();
    }
}
