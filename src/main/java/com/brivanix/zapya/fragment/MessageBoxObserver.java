/*
 * Turns content changes seen by the message box into a single pending 801 message, carrying false,
 * on the fragment's handler.
 */
package com.brivanix.zapya.fragment;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.brivanix.library.common.util.DebugLog;

class MessageBoxObserver extends ContentObserver {
    final MessageBoxFragment fragment;

    MessageBoxObserver(MessageBoxFragment messageBoxFragment, Handler mainHandler) {
        super(mainHandler);
        this.fragment=messageBoxFragment;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // If an 801 message is already queued, the change is dropped. A burst of changes therefore
        // leaves only one message waiting.
        if (!this.fragment.mHandler.hasMessages(801)) {
            DebugLog.debug(this.fragment.TAG, "onChange " + uri);
            this.fragment.mHandler.sendMessage(this.fragment.mHandler.obtainMessage(801, Boolean.valueOf(false)));
        }
    }
}
