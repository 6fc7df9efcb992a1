/*
 * Routes outgoing chat messages and files to one of two service singletons by the message's source
 * value: 1 goes to the chat room service and 2 to the xmpp service. init must run before any
 * instance method that uses a proxy or the resolver. After release, the methods that use a proxy
 * fail with NullPointerException. Each static helper starts a new thread per call.
 */
package com.brivanix.zapya.message.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;

import com.brivanix.library.message.ChatRoomServiceProxy;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.xmpp.service.ChatServiceProxy;

public class MessageSender {
    private ChatRoomServiceProxy chatRoomProxy;
    ContentResolver contentResolver;
    private ChatServiceProxy xmppService;

    public void init(Context context) {
        this.xmppService = ChatServiceProxy.getInstance();
        this.chatRoomProxy = ChatRoomServiceProxy.getInstance();
        this.contentResolver = context.getContentResolver();
    }

    // source 1 goes through the chat room service, source 2 through the xmpp service
    public void dispatchMessage(DmMessage message) {
        // A source other than 1 or 2 is dropped without any error.
        if (message.source == 1) {
            this.chatRoomProxy.sendMessage(message);
        } else  if (message.source == 2) {
            this.xmppService.sendMessage(message);
        }
    }

    public void pullEarlyMessages(String sessionKey) {
        this.chatRoomProxy.pullEarlyMessageOfSession(sessionKey);
    }

    public static void sendOfflineMessage(long messageId) {
        new Thread(new OfflineMessageTask(messageId)).start();
    }

    public static void markAsRead(String uniqueKey) {
        new Thread(new MarkReadTask(uniqueKey)).start();
    }

    public void sendFile(DmMessage dmMessage, String sessionKey, Bitmap bitmap) {
        if (dmMessage.source == 1) {
            this.chatRoomProxy.sendFile(dmMessage, sessionKey, bitmap);
        } else if (dmMessage.source == 2) {
            // For xmpp the message is not sent here. A new thread saves the thumbnail, stores the
            // message and queues it for upload, reading contentResolver from this sender.
            new Thread(new ThumbnailSaveTask(this, bitmap, dmMessage, sessionKey)).start();
        }
    }

    public void release() {
        // contentResolver is kept, so a ThumbnailSaveTask that has already started can still use
        // it.
        this.chatRoomProxy = null;
        this.xmppService = null;
    }
}
