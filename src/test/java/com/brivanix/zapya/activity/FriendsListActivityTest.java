package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.object.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Alice's friend list comes from the server (Bob, who follows her back); she ticks Bob and
 * confirms, and the screen returns him under "users" for the new chat.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsListActivityTest {

    @Test
    public void pickedFriendIsReturned() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            FriendsListActivity activity = Robolectric.buildActivity(FriendsListActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.list);
            int bob = -1;
            for (int i = 0; i < 100 && bob < 0; i++) {
                StartApp.idle(50);
                for (int j = 0; j < list.getCount(); j++) {
                    if ("10002".equals(((UserAccount) list.getItemAtPosition(j)).userId)) {
                        bob = j;
                    }
                }
            }
            list.performItemClick(null, bob, 0);
            shadowOf(activity).clickMenuItem(R.id.confirm_session);

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Map<?, ?> users = (Map<?, ?>) shadowOf(activity).getResultIntent().getSerializableExtra("users");
            assertEquals(1, users.size());
            assertEquals("Bob", users.get("10002"));
        } finally {
            StartApp.stopServer(server);
        }
    }
}
