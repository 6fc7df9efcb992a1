package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.provider.card.CardProvider;
import com.brivanix.zapya.StartApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The partner app's album link, through the launcher, opens album 501, which lists its two cards
 * from the server and stores them in CardProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {

    @Test
    public void albumLinkShowsAndStoresCards() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            Intent link = new Intent("com.kuaina.play.album").putExtra("fromZapya", true)
                    .putExtra("album", new JSONObject().put("_id", 501).put("sn", "Garden Cartoons").toString());
            AlbumDetailActivity activity = StartApp.open(StartApp.resolve(link), AlbumDetailActivity.class);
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
