package com.brivanix.zapya.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.AlbumManager;
import com.brivanix.library.object.Album;
import com.brivanix.library.provider.card.CardProvider;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.callback.SubscribeListener;
import com.brivanix.zapya.util.OperationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Alice follows Bob (one card); subscribing to her album 501 adds its two cards to her
 * subscription list from the server, and the list is stored in CardProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class MySubscriptionLayoutTest {

    @Test
    public void subscribedAlbumIsListedAndStored() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            final boolean[] subscribed = new boolean[1];
            OperationHelper.changeSubscription(host, true, new Album(501, "Garden Cartoons", "", 0),
                    new SubscribeListener() {
                        public void onSubscribed() {
                            subscribed[0] = true;
                        }

                        public void onUnsubscribed() {
                        }
                    }, false);
            for (int i = 0; i < 100 && !subscribed[0]; i++) {
                StartApp.idle(50);
            }
            assertTrue(AlbumManager.INSTANCE.isSubscribed(501));

            MySubscriptionLayout layout = new MySubscriptionLayout(host, null);
            host.setContentView(layout);
            layout.onRefresh();
            for (int i = 0; i < 100 && stored(host) < 3; i++) {
                StartApp.idle(50);
            }
            assertEquals(3, layout.mAdapter.getCount());
            assertEquals("Bob", layout.mAdapter.getItem(0).userName);
            assertEquals(3, stored(host));
        } finally {
            StartApp.stopServer(server);
        }
    }

    private static int stored(Activity host) {
        Cursor cursor = host.getContentResolver().query(CardProvider.SUBS_CONTENT_URI, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
