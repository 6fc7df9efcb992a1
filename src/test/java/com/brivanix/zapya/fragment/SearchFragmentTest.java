package com.brivanix.zapya.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.download.DownloadDatabaseHelper;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.activity.RecommendActivity;
import com.brivanix.zapya.adapter.AutoKeywordsAdapter;
import com.brivanix.zapya.player.VideoPlayer;
import com.brivanix.zapya.player.VideoPlayerActivity;
import com.brivanix.zapya.video.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.LibVLC;

import java.util.function.BooleanSupplier;

/**
 * From the recommend screen's search box: typed letters bring the server's names as suggestions, a
 * tapped suggestion lists the server's album and videos of that name, a video plays and one
 * downloads from the list, and a keyword that matches nothing says so.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void serverVideosAreSuggestedFoundPlayedAndDownloaded() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            StartApp.downloadsReady();
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            RecommendActivity screen = Robolectric.buildActivity(RecommendActivity.class).setup().get();
            screen.findViewById(R.id.searchView).findViewById(R.id.editText_search).performClick();
            StartApp.idle(50);
            SearchFragment search = (SearchFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            waitFor(() -> search.hotTagScroll.findViewWithTag("cooking") != null);
            assertNotNull(search.hotTagScroll.findViewWithTag("cooking"));

            search.searchEditText.setText("gar");
            waitFor(() -> search.listView.getCount() > 0);
            assertTrue(search.listView.getAdapter() instanceof AutoKeywordsAdapter);
            assertEquals("Garden Cartoons", search.listView.getItemAtPosition(0));
            search.listView.performItemClick(null, 0, 0);
            waitFor(() -> search.mSearhAdapter.getCount() > 0);
            assertEquals(3, search.mSearhAdapter.getCount());
            assertEquals("Garden Cartoons", search.mSearhAdapter.getItem(0).getAlbum().title);
            assertEquals(ListItem.TYPE_VIDEO, search.mSearhAdapter.getItem(2).kind);
            assertEquals("Garden Cartoons 2", search.mSearhAdapter.getItem(2).getVideo().name);

            View row = search.mSearhAdapter.getView(1, null, search.listView);
            row.findViewById(R.id.listItem).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
            waitFor(() -> VideoPlayer.getInstance().isPlaying());
            // the seeded card's page, on a site the app knows, comes through the server as the HTTP proxy
            assertEquals("http://127.0.0.1:" + server.getPort() + "/q/garden1.mp4",
                    LibVLC.getInstance().getMediaList().getMedia(0).getLocation());

            row.findViewById(R.id.downloadVideo).performClick();
            GridView definitions = (GridView) screen.findViewById(R.id.switchGrid);
            waitFor(() -> definitions.getCount() > 0);
            definitions.performItemClick(null, 0, 0);
            String[] status = {null};
            waitFor(() -> {
                Cursor c = app.getContentResolver().query(DownloadDatabaseHelper.CONTENT_URI, null, null, null, null);
                status[0] = c.moveToFirst() ? c.getString(c.getColumnIndex(DownloadDatabaseHelper.COLUMN_STATUS)) : null;
                c.close();
                return "0".equals(status[0]);
            });
            assertEquals("0", status[0]);

            search.searchEditText.setText("nothing like it");
            screen.findViewById(R.id.button_search).performClick();
            String noResult = app.getString(R.string.has_no_search_result);
            waitFor(() -> noResult.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(noResult, ShadowToast.getTextOfLatestToast());
        } finally {
            StartApp.stopServer(server);
        }
    }

    /** Runs the main looper until the condition holds or about eight seconds have passed. */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            StartApp.idle(50);
        }
    }
}
