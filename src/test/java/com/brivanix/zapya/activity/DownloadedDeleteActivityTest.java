package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.manager.FeedBackService;
import com.brivanix.zapya.object.TaggedValue;
import com.brivanix.zapya.player.VideoPlayer;
import com.brivanix.zapya.player.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.videolan.libvlc.LibVLC;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The downloads page, opened from the home drawer, lists a finished download and plays it; its delete
 * button opens the delete screen, where the download is selected and deleted with its file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedDeleteActivityTest {

    @Test
    public void downloadIsListedPlayedAndDeletedWithItsFile() throws Exception {
        File video = new File(StorageManager2.getInstance().getVideoDir(), "clip.mp4");
        video.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[1000]);
        out.close();
        ContentValues row = new ContentValues();
        row.put(DownloadDatabaseHelper.COLUMN_TITLE, "clip");
        row.put(DownloadDatabaseHelper.COLUMN_PATH, video.getPath());
        row.put(DownloadDatabaseHelper.COLUMN_STATUS, 0);
        row.put(DownloadDatabaseHelper.COLUMN_CATEGORY, 5);
        row.put(DownloadDatabaseHelper.COLUMN_CURRENT_BYTES, 1000);
        row.put(DownloadDatabaseHelper.COLUMN_TOTAL_BYTES, 1000);
        row.put(DownloadDatabaseHelper.COLUMN_CREATE_TIME, System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(DownloadDatabaseHelper.CONTENT_URI, row);
        ShadowStatFs.registerStats("/", 1000, 250, 250);
        StartApp.bindable(FeedBackService.class);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.ll_drawer_items)).getChildAt(2).performClick();
        ListView downloaded = null;
        for (int i = 0; i < 100 && downloaded == null; i++) {
            StartApp.idle(50);
            ViewGroup pager = (ViewGroup) home.findViewById(R.id.vp_download);
            for (int p = 0; p < pager.getChildCount(); p++) {
                ListView list = (ListView) pager.getChildAt(p).findViewById(R.id.list);
                downloaded = list.getCount() == 2 ? list : downloaded;
            }
        }
        assertNotNull("the downloaded page lists nothing", downloaded);
        assertEquals(video.getPath(), ((TaggedValue) downloaded.getItemAtPosition(1)).getItem().getLocalPath());
        assertTrue(downloaded.isShown());
        downloaded.performItemClick(null, 1, downloaded.getItemIdAtPosition(1));
        Intent play = shadowOf(home).getNextStartedActivity();
        // the home list's pull-to-refresh header settles first: setup() idles without letting time pass
        StartApp.idle(3000);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        for (int i = 0; i < 100 && !VideoPlayer.getInstance().isPlaying(); i++) {
            StartApp.idle(50);
        }
        assertTrue(VideoPlayer.getInstance().isPlaying());
        assertTrue(LibVLC.getInstance().getMediaList().getMedia(0).getLocation().endsWith(video.getPath()));
        player.finish();

        home.findViewById(R.id.btn_download_delete).performClick();
        DownloadedDeleteActivity activity = Robolectric.buildActivity(DownloadedDeleteActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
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
