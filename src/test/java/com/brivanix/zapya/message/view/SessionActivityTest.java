package com.brivanix.zapya.message.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.message.ChatRoomService;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.component.AlbumShieldStore;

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

    /**
     * Alice deletes her message in the chat of album 501; her message of the same moment in the
     * chat of album 502 stays.
     */
    @Test
    public void deletingOwnMessageKeepsAnotherChatsMessageOfTheSameTime() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String me = AccountManager.getUserId();
        long at = 1700000000000L;
        for (String album : new String[]{"501", "502"}) {
            String key = MessageUtil.getUniqueKeyForSession(new SessionKey(album, me, 1));
            resolver.insert(MessageProvider.CONTENT_URI,
                    new DmMessage(key, 1, 0, "seeds in " + album, me, "alice", 3, 0, at).toContentValues());
        }
        Cursor cursor = resolver.query(MessageProvider.CONTENT_URI, null, "body=?", new String[]{"seeds in 501"}, null);
        cursor.moveToFirst();
        DmMessage mine = new DmMessage(cursor);
        cursor.close();
        MessageUtil.deleteMessage(mine);
        assertEquals(0, count(resolver, "seeds in 501"));
        assertEquals(1, count(resolver, "seeds in 502"));
    }

    /** Bob shielding album 502 on the same device keeps Alice's shield of album 501. */
    @Test
    public void shieldOfOtherAccountStays() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            Context app = RuntimeEnvironment.getApplication();
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            AlbumShieldStore.addShield(app, "501");
            AccountManager.getInstance().login("13800000002", "bob123");
            AlbumShieldStore.addShield(app, "502");
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            assertTrue(AlbumShieldStore.isShielded(app, "501"));
        } finally {
            StartApp.stopServer(server);
        }
    }

    /** A file message (body type 2) in album 501's chat leaves the list working: the text after it shows. */
    @Test
    public void chatWithFileMessageShowsTheTextAfterIt() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            AccountManager.getInstance().loadUserByUserId(AccountManager.getUserId());
            StartApp.bindable(ChatRoomService.class);
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            String key = MessageUtil.getUniqueKeyForSession(new SessionKey("501", AccountManager.getUserId(), 1));
            long at = System.currentTimeMillis();
            resolver.insert(MessageProvider.CONTENT_URI,
                    new DmMessage(key, 1, 2, "{}", "bob", "bob", 3, 1, at).toContentValues());
            resolver.insert(MessageProvider.CONTENT_URI,
                    new DmMessage(key, 1, 0, "after the file", "bob", "bob", 3, 1, at + 1).toContentValues());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class)
                    .putExtra(SessionActivity.SESSION_MODE, 1).putExtra(SessionActivity.SESSION_EXTRA_KEY_UID, "501");
            SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
            for (int i = 0; i < 100 && !shows(activity.getWindow().getDecorView(), "after the file"); i++) {
                StartApp.idle(50);
            }
            assertTrue(shows(activity.getWindow().getDecorView(), "after the file"));
        } finally {
            StartApp.stopServer(server);
        }
    }

    /** Whether a shown TextView under view has that text. */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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

    /** The number of stored rows with that body. */
    private static int count(ContentResolver resolver, String body) {
        Cursor cursor = resolver.query(MessageProvider.CONTENT_URI, null, "body=?", new String[]{body}, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
