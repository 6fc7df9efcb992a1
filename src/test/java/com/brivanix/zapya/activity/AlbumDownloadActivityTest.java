package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.CardManager;
import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.library.object.Album;
import com.brivanix.library.object.Video;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.view.ItemAlbumDownloadVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** From album 501's download button, the second episode is chosen and downloaded into a file. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDownloadActivityTest {

    @Test
    public void chosenEpisodeIsDownloaded() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            Context app = RuntimeEnvironment.getApplication();
            StartApp.downloadsReady();
            Intent open = new Intent(app, AlbumDetailActivity.class)
                    .setAction("com.kuaina.play.album").putExtra("album", new Album(501, "Garden Cartoons", "", 0));
            AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class, open).setup().get();
            for (int i = 0; i < 100 && CardManager.INSTANCE.getCount() < 2; i++) {
                StartApp.idle(50);
            }
            album.findViewById(R.id.ib_operate_download).performClick();
            Intent next = shadowOf(album).getNextStartedActivityForResult().intent;

            AlbumDownloadActivity activity = Robolectric.buildActivity(AlbumDownloadActivity.class, next).setup().get();
            for (int i = 0; i < 100 && activity.listView.getAdapter() == null; i++) {
                StartApp.idle(50);
            }
            activity.listView.performItemClick(null, 1, 1);
            activity.findViewById(R.id.ib_actionbar_right_text).performClick();
            String[] row = {null, null, null};
            for (int i = 0; i < 200 && !"0".equals(row[0]); i++) {
                StartApp.idle(50);
                Cursor c = app.getContentResolver().query(DownloadDatabaseHelper.CONTENT_URI, null, null, null, null);
                if (c.moveToFirst()) {
                    row = new String[]{c.getString(c.getColumnIndex(DownloadDatabaseHelper.COLUMN_STATUS)),
                            c.getString(c.getColumnIndex(DownloadDatabaseHelper.COLUMN_USER_ID)),
                            c.getString(c.getColumnIndex(DownloadDatabaseHelper.COLUMN_PATH))};
                }
                c.close();
            }
            assertEquals("0", row[0]);
            assertEquals("501", row[1]);
            // the seeded card's page comes through the server as the HTTP proxy, and its file from the server
            assertEquals("a garden cartoon, episode 2",
                    new String(Files.readAllBytes(new File(row[2]).toPath()), "UTF-8"));
            assertTrue(activity.isFinishing());
        } finally {
            StartApp.stopServer(server);
        }
    }

    @Test
    public void reusedRowOfDownloadedEpisodeCanBeChosenAgain() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ItemAlbumDownloadVideo row = (ItemAlbumDownloadVideo) View.inflate(host, R.layout.album_download_item_video, null);
        Video episode = new Video();
        episode.thumb = "";
        episode.videoTitle = "episode 1";
        row.setVideoInfo(episode, false, true);
        episode.videoTitle = "episode 2";
        row.setVideoInfo(episode, false, false);
        assertTrue(row.isEnabled());
    }
}
