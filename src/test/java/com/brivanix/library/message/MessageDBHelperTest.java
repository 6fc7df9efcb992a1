package com.brivanix.library.message;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A message store kept from version 3 of the app is upgraded in place when the app starts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDBHelperTest {

    @Test
    public void storeOfVersion3TakesMessagesAfterUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("message_center_v3"), null);
        old.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, unique_key TEXT, source INTEGER,"
                + " body_type INTEGER, body TEXT, sender TEXT, status INTEGER, create_at INTEGER, read INTEGER,"
                + " local_path TEXT, user TEXT)");
        old.execSQL("CREATE TABLE conversations (_id INTEGER PRIMARY KEY AUTOINCREMENT, unique_key TEXT, name TEXT,"
                + " snippet TEXT, snippet_type INTEGER, latest_date INTEGER, msg_sender TEXT, msg_sender_nick TEXT, user TEXT)");
        old.setVersion(3);
        old.close();

        SQLiteDatabase db = new MessageDBHelper(context, "message_center_v3", 5).getWritableDatabase();
        DmMessage message = new DmMessage("m1", "501$U_alice$T_1", 1, 0, "hello garden", "alice", "Alice", 3, 0, 1700000000000L);
        assertTrue(db.insertOrThrow("messages", null, message.toContentValues()) > 0);
        db.close();
    }
}
