package com.brivanix.library.provider.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(CardProvider.class, CardProvider.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues card(String id, String title) {
        ContentValues values = new ContentValues();
        values.put(CardColumns.ID, id);
        values.put(CardColumns.VIDEO_TITLE, title);
        return values;
    }

    private int count(Uri uri, String selection, String... args) {
        Cursor cursor = resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void storedSubscriptionsAreReplacedByIdAndClearedWithAllCards() {
        assertEquals(2, resolver.bulkInsert(CardProvider.SUBS_CONTENT_URI,
                new ContentValues[]{card("1", "a"), card("2", "b")}));
        resolver.bulkInsert(CardProvider.SUBS_CONTENT_URI, new ContentValues[]{card("2", "c")});
        resolver.bulkInsert(CardProvider.REC_CONTENT_URI, new ContentValues[]{card("9", "r")});
        assertEquals(2, count(CardProvider.SUBS_CONTENT_URI, null));

        Uri item = Uri.withAppendedPath(CardProvider.SUBS_CONTENT_URI, "2");
        assertEquals(1, count(item, CardColumns.VIDEO_TITLE + "=?", "c"));
        assertEquals(1, resolver.update(item, card("2", "d"), null, null));
        assertEquals(1, count(CardProvider.SUBS_CONTENT_URI, CardColumns.VIDEO_TITLE + "=?", "d"));

        resolver.delete(CardProvider.CARDS_CONTENT_URI, null, null);
        assertEquals(0, count(CardProvider.SUBS_CONTENT_URI, null));
        assertEquals(0, count(CardProvider.REC_CONTENT_URI, null));
    }

    @Test
    public void clearingAllCardsTellsTheListsThatLostCards() {
        resolver.bulkInsert(CardProvider.REC_CONTENT_URI, new ContentValues[]{card("9", "r")});
        final boolean[] told = {false};
        resolver.registerContentObserver(CardProvider.REC_CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                told[0] = true;
            }
        });
        resolver.delete(CardProvider.CARDS_CONTENT_URI, null, null);
        assertEquals(0, count(CardProvider.REC_CONTENT_URI, null));
        assertTrue(told[0]);
    }
}
