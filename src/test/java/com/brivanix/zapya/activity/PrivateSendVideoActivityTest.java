package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.FileBody;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.xmpp.service.ChatServiceProxy;
import com.brivanix.library.xmpp.service.XMPPService;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Alice sends a video with a line of text to Bob, picked in the friend list: both go to the chat
 * service as messages of her private session with Bob (kept there until XMPP is signed in).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateSendVideoActivityTest {

    @Test
    public void videoAndTextGoToFriendsSession() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            StartApp.bindable(XMPPService.class);
            ChatServiceProxy.getInstance();
            StartApp.idle(50);
            FileBody video = new FileBody();
            video.fileName = "Garden Cartoons 1";
            video.fileType = 7;
            video.fileUrl = "http://v.qq.com/x/garden1.html";
            HashMap<String, String> users = new HashMap<String, String>();
            users.put("10002", "Bob");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateSendVideoActivity.class)
                    .putExtra("users", users).putExtra("message", new DmMessage(null, 2, 3, video.toJson(),
                            "10001", "Alice", 1, 0, System.currentTimeMillis()));
            PrivateSendVideoActivity activity = Robolectric.buildActivity(PrivateSendVideoActivity.class, intent)
                    .setup().get();
            ((EditText) activity.findViewById(R.id.input)).setText("watch this");
            activity.findViewById(R.id.ok).performClick();

            String bob = MessageUtil.getUniqueKeyForSession(new SessionKey("10002", "10001", 2));
            Cursor cursor = null;
            for (int i = 0; i < 100 && (cursor == null || cursor.getCount() < 2); i++) {
                StartApp.idle(50);
                if (cursor != null) {
                    cursor.close();
                }
                cursor = activity.getContentResolver().query(MessageProvider.CONTENT_URI, null,
                        "unique_key=?", new String[]{bob}, "body_type DESC");
            }
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Garden Cartoons 1", ((FileBody) new DmMessage(cursor).getExtra()).fileName);
            cursor.moveToNext();
            assertEquals("watch this", cursor.getString(cursor.getColumnIndex("body")));
            cursor.close();
        } finally {
            StartApp.stopServer(server);
        }
    }
}
