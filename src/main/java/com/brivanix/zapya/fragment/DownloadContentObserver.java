/*
 * Requeries the download fragment whenever the observed content changes. Callbacks arrive through
 * the Handler passed to the constructor.
 */
package com.brivanix.zapya.fragment;

import android.database.ContentObserver;
import android.os.Handler;

class DownloadContentObserver extends ContentObserver {
    final DownloadFragment fragment;

    DownloadContentObserver(DownloadFragment downloadFragment, Handler handler) {
        super(handler);
        this.fragment=downloadFragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.fragment.requery();
    }
}
