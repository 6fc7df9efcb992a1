package com.brivanix.zapya.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.activity.HomeActivity;
import com.brivanix.zapya.manager.FeedBackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Alice's favourites list card 603; removing it from the long-click menu takes it off the list once the server agrees. */
@RunWith(RobolectricTestRunner.class)
public class CollectFragmentTest {

    @Test
    public void favouriteIsListedAndRemoved() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            StartApp.bindable(FeedBackService.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("extra_target", 1);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            CollectFragment page = shown(home);
            assertEquals(1, page.mAdapter.getCount());
            assertEquals("Cooking at Home: rice", page.mAdapter.getItem(0).videoTitle);

            ListView list = (ListView) home.findViewById(R.id.favourite_frament_lv);
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
            page.popupWindow.getContentView().findViewById(R.id.favorite_fragment_longclick_dialog_discollect).performClick();
            for (int i = 0; i < 100 && page.mAdapter.getCount() > 0; i++) {
                StartApp.idle(50);
            }
            assertEquals(0, page.mAdapter.getCount());
        } finally {
            StartApp.stopServer(server);
        }
    }

    private static CollectFragment shown(HomeActivity home) {
        StartApp.idle(100);
        CollectFragment page = (CollectFragment) home.getSupportFragmentManager()
                .findFragmentByTag(CollectFragment.class.getName());
        for (int i = 0; i < 100 && page.mAdapter.getCount() == 0; i++) {
            StartApp.idle(50);
        }
        return page;
    }
}
