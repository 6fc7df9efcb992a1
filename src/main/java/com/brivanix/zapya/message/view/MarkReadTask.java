/*
 * A Runnable that sets the read column to 0 on every message row whose unique_key equals the key
 * given at construction, on whatever thread runs it.
 */
package com.brivanix.zapya.message.view;

import android.content.ContentValues;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.message.MessageProvider;

final class MarkReadTask implements Runnable {
    final String uniqueKey;

    MarkReadTask(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public void run() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("read", 0);
        // The resolver comes from the application-wide context, so the task needs no Context of
        // its own.
        GlobalState.getContext().getContentResolver().update(MessageProvider.CONTENT_URI, contentValues, "unique_key = ? ", new String[]{uniqueKey});
    }
}
