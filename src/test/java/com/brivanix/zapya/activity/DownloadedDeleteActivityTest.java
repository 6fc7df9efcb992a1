package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.ListView;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.manager.FeedBackService;
import com.brivanix.zapya.util.DownloadServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A finished download is listed, selected and deleted: its record and its file are gone. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedDeleteActivityTest {

    @Test
    public void selectedDownloadIsDeletedWithItsFile() throws Exception {
        File video = new File(StorageManager2.getInstance().getVideoDir(), "clip.mp4");
        video.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[1000]);
        out.close();
        ContentValues row = new ContentValues();
        row.put(DownloadDatabaseHelper.COLUMN_TITLE, "clip");
        row.put(DownloadDatabaseHelper.COLUMN_PATH, video.getPath());
        row.put(DownloadDatabaseHelper.COLUMN_STATUS, 0);
        row.put(DownloadDatabaseHelper.COLUMN_CURRENT_BYTES, 1000);
        row.put(DownloadDatabaseHelper.COLUMN_TOTAL_BYTES, 1000);
        row.put(DownloadDatabaseHelper.COLUMN_CREATE_TIME, System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(DownloadDatabaseHelper.CONTENT_URI, row);
        StartApp.bindable(FeedBackService.class);
        DownloadServiceUtil.INSTANCE.bindService();

        DownloadedDeleteActivity activity = Robolectric.buildActivity(DownloadedDeleteActivity.class).setup().get();
        ListView list = (ListView) activity.downloadedList.findViewById(R.id.list);
        for (int i = 0; i < 100 && list.getCount() < 2; i++) {
            StartApp.idle(50);
        }
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        assertEquals(1, activity.downloadedList.getAdapter().getCheckedSize());
        activity.findViewById(R.id.delete).performClick();
        for (int i = 0; i < 100 && (rows() > 0 || video.exists()); i++) {
            StartApp.idle(50);
        }
        assertEquals(0, rows());
        assertFalse(video.exists());
    }

    private static int rows() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(DownloadDatabaseHelper.CONTENT_URI, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
