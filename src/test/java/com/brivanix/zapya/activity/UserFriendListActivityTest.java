package com.brivanix.zapya.activity;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A tap on the friend list's search row (the list's header) opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFriendListActivityTest {

    @Test
    public void tapOnSearchRowOpensNothing() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            UserFriendListActivity activity = Robolectric.buildActivity(UserFriendListActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.lvShow);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
