/*
 * Saves a message on its own thread. It stamps the status as 2, then inserts the message as a row
 * through MessageProvider.
 */
package com.brivanix.library.xmpp;

import android.content.ContentResolver;

import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.MessageProvider;

final class SaveMessageThread extends Thread {
	final DmMessage message;
    final ContentResolver resolver;

    SaveMessageThread(DmMessage message, ContentResolver resolver) {
        this.message = message;
        this.resolver = resolver;
    }

    @Override
    public void run() {
        // This must come before toContentValues(), or the stored row would not carry the new
        // status.
        message.status = 2;
        resolver.insert(
                MessageProvider.CONTENT_URI, message
                        .toContentValues());
    }

}
