package com.brivanix.zapya.message.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.message.ChatRoomService;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Alice types a text in the chat of album 501 and presses send: ChatRoomService posts it to the
 * album's chats, and the stored message is marked sent (status 3) once the server took it.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {

    @Test
    public void typedTextIsSentToAlbumChat() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            AccountManager.getInstance().loadUserByUserId(AccountManager.getUserId());
            StartApp.bindable(ChatRoomService.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class)
                    .putExtra(SessionActivity.SESSION_MODE, 1).putExtra(SessionActivity.SESSION_EXTRA_KEY_UID, "501");
            SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
            StartApp.idle(100);
            ((EditText) activity.findViewById(R.id.msg_input)).setText("hello garden");
            activity.findViewById(R.id.send_msg_btn).performClick();
            int status = -1;
            for (int i = 0; i < 100 && status != 3; i++) {
                StartApp.idle(50);
                status = status(activity);
            }
            assertEquals(3, status);
        } finally {
            StartApp.stopServer(server);
        }
    }

    /** The status of the first stored row with the typed text (-1 while there is none). */
    private static int status(SessionActivity activity) {
        Cursor cursor = activity.getContentResolver().query(MessageProvider.CONTENT_URI, null,
                "body=?", new String[]{"hello garden"}, "_id ASC");
        try {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("status")) : -1;
        } finally {
            cursor.close();
        }
    }
}
