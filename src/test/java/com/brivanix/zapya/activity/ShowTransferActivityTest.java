package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.ListView;

import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.transfer.TransferContract;
import com.brivanix.library.file.provider.TransferItem;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.object.ChatListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The transfer history lists what DmTransferProvider holds: a file received from a nearby device
 * is shown under its batch's date, and one received later is added while the screen is open.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowTransferActivityTest {

    @Test
    public void receivedFilesAreListed() throws Exception {
        AppContextHolder.init(); // as the connection service starts: files received now share its batch
        receive("/sdcard/Bob/song.mp3", "song.mp3");
        ShowTransferActivity activity = Robolectric.buildActivity(ShowTransferActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        for (int i = 0; i < 300 && files(list).size() < 1; i++) {
            StartApp.idle(100);
        }
        assertEquals(Arrays.asList("song.mp3"), files(list));

        receive("/sdcard/Bob/photo.jpg", "photo.jpg");
        for (int i = 0; i < 300 && files(list).size() < 2; i++) {
            StartApp.idle(100);
        }
        assertEquals(2, files(list).size());
        assertTrue(files(list).contains("photo.jpg"));
    }

    /** The titles of the files in the list under their batch's date header. */
    private static List<String> files(ListView list) {
        List<String> titles = new ArrayList<String>();
        boolean dated = false;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            Object data = item instanceof ChatListItem ? ((ChatListItem) item).data : null;
            dated |= data instanceof Date;
            if (data instanceof TransferItem && dated) {
                titles.add(((TransferItem) data).getTitle());
            }
        }
        return titles;
    }

    private static void receive(String path, String title) {
        ContentValues values = new ContentValues();
        values.put("nick", "Bob");
        values.put("field1", path);
        values.put("field5", title);
        values.put("field16", 1024L);
        values.put("field17", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(TransferContract.DOWNLOAD_URI, values);
    }
}
