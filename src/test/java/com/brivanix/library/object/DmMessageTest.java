package com.brivanix.library.object;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Parcel;

import com.brivanix.library.provider.DmMessageProvider;
import com.brivanix.library.provider.contract.MessageContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A message read from the message store comes out of a parcel with its fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DmMessageTest {

    @Test
    public void storedMessageKeepsItsFieldsThroughAParcel() {
        Robolectric.setupContentProvider(DmMessageProvider.class, MessageContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MessageContract.COLUMN_FROM_USER, "alice");
        values.put(MessageContract.COLUMN_RESOURCE, "phone");
        values.put(MessageContract.COLUMN_NAME, "Alice");
        values.put(MessageContract.COLUMN_MESSAGE, "hello garden");
        values.put(MessageContract.COLUMN_LP, "/sdcard/clip.mp4");
        long id = ContentUris.parseId(resolver.insert(MessageContract.CONTENT_URI, values));

        Parcel parcel = Parcel.obtain();
        DmMessage.queryById(resolver, id).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DmMessage copy = DmMessage.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("phone", copy.resource);
        assertEquals("Alice", copy.name);
        assertEquals("/sdcard/clip.mp4", copy.localPath);
    }
}
