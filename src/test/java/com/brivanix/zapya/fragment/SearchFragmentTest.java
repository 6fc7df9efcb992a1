package com.brivanix.zapya.fragment;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.activity.RecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tapping the search box of the recommend screen opens the search page with the server's hot keys. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void searchPageShowsServerHotkeys() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            RecommendActivity screen = Robolectric.buildActivity(RecommendActivity.class).setup().get();
            screen.findViewById(R.id.searchView).findViewById(R.id.editText_search).performClick();
            View tags = null;
            for (int i = 0; i < 100 && tags == null; i++) {
                StartApp.idle(50);
                tags = screen.findViewById(R.id.search_hot_tag).findViewWithTag("cooking");
            }
            assertNotNull(tags);
        } finally {
            StartApp.stopServer(server);
        }
    }
}
