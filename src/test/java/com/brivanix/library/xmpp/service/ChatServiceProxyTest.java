package com.brivanix.library.xmpp.service;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.zapya.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A message handed to the chat service before its binding is in is kept, marked failed (status 2),
 * so that the chat shows it for sending again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceProxyTest {

    @Test
    public void messageSentBeforeBindingIsKeptAsFailed() {
        StartApp.bindable(XMPPService.class);
        String bob = MessageUtil.getUniqueKeyForSession(new SessionKey("10002", "10001", 2));
        ChatServiceProxy.getInstance().sendMessage(DmMessage.newTextMessage(bob, DmMessage.SOURCE_XMPP, "hello bob"));
        int status = -1;
        for (int i = 0; i < 100 && status == -1; i++) {
            StartApp.idle(50);
            Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MessageProvider.CONTENT_URI,
                    null, "body=?", new String[]{"hello bob"}, null);
            status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("status")) : -1;
            cursor.close();
        }
        assertEquals(2, status);
    }
}
