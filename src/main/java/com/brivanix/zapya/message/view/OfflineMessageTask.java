/*
 * Loads one stored message by row id and asks the service that matches its source to send it as an
 * offline message: the chat room service for 1, the xmpp service for 2.
 * MessageSender.sendOfflineMessage runs it on its own thread, so the query stays off the caller's
 * thread.
 */
package com.brivanix.zapya.message.view;

import android.content.ContentUris;
import android.database.Cursor;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.message.ChatRoomServiceProxy;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.xmpp.service.ChatServiceProxy;

final class OfflineMessageTask implements Runnable {
    final long messageId;

    OfflineMessageTask(long msgId) {
        this.messageId = msgId;
    }

    public void run() {
        Cursor query = GlobalState.getContext().getContentResolver().query(ContentUris.withAppendedId(MessageProvider.CONTENT_URI, this.messageId), null, null, null, null);
        if (query != null) {
            try {
                // A null cursor or an id with no row sends nothing, and only the first row is
                // read.
                if (query.getCount() != 0) {
                    query.moveToNext();
                    DmMessage dmMessage = new DmMessage(query);
                    if (dmMessage.source == 1) {
                        // The service gets the row id rather than the loaded DmMessage.
                        ChatRoomServiceProxy.getInstance().sendOfflineMessage(this.messageId);

                    } else if (dmMessage.source == 2) {
                        ChatServiceProxy.getInstance().sendOfflineMessage2(this.messageId);

                    }
                }
            } catch (Exception e) {
                // Errors while reading the row or sending are only printed, so the caller gets no
                // signal that the send failed.
                e.printStackTrace();
            } finally {
                if (query != null) {
                    query.close();
                }
            }
        }
    }
}
