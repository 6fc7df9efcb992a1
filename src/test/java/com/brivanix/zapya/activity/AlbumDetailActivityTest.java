package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.object.Album;
import com.brivanix.library.provider.card.CardProvider;
import com.brivanix.zapya.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening album 501 lists its two cards from the server and stores them in CardProvider. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {

    @Test
    public void albumCardsAreShownAndStored() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                    .setAction("com.kuaina.play.album").putExtra("album", new Album(501, "Garden Cartoons", "", 0));
            AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
            for (int i = 0; i < 100 && stored(activity) < 2; i++) {
                StartApp.idle(50);
            }
            assertEquals(2, activity.mAdapter.getCount());
            assertEquals("Garden Cartoons 1", activity.mAdapter.getItem(0).videoTitle);
            assertEquals(2, stored(activity));
        } finally {
            StartApp.stopServer(server);
        }
    }

    private static int stored(AlbumDetailActivity activity) {
        Cursor cursor = activity.getContentResolver().query(CardProvider.ALBUM_CONTENT_URI, null,
                "album_id=?", new String[]{"501"}, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
