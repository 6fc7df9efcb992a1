package com.brivanix.library.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.brivanix.library.provider.contract.MessageContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The newest message from a user is looked up among the signed-in account's messages only.
 */
@RunWith(RobolectricTestRunner.class)
public class DmMessageProviderTest {

    @Test
    public void maxDateOfSenderIsTheLocalAccountsNewest() {
        Robolectric.setupContentProvider(DmMessageProvider.class, MessageContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(MessageContract.CONTENT_URI, message("default", 100));
        resolver.insert(MessageContract.CONTENT_URI, message("carol", 200));
        Cursor cursor = resolver.query(MessageContract.MAX_DATE_URI, null, MessageContract.COLUMN_FROM_USER + "=?",
                new String[]{"bob"}, MessageContract.COLUMN_DATE + " DESC");
        cursor.moveToFirst();
        assertEquals(100, cursor.getLong(cursor.getColumnIndex(MessageContract.COLUMN_DATE)));
        cursor.close();
    }

    private static ContentValues message(String local, long date) {
        ContentValues values = new ContentValues();
        values.put(MessageContract.COLUMN_LOCAL, local);
        values.put(MessageContract.COLUMN_FROM_USER, "bob");
        values.put(MessageContract.COLUMN_DATE, date);
        return values;
    }
}
