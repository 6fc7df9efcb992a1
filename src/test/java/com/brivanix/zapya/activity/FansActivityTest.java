package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.zapya.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Alice's page of the users she follows lists Bob (10002) by name from the server; tapping him opens his
 * profile page.
 */
@RunWith(RobolectricTestRunner.class)
public class FansActivityTest {

    @Test
    public void followedUsersAreListed() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansActivity.class)
                    .putExtra("type", FansActivity.TYPE_ATT);
            FansActivity activity = Robolectric.buildActivity(FansActivity.class, intent).setup().get();
            for (int i = 0; i < 100 && activity.mAdapter.getCount() == 0; i++) {
                StartApp.idle(50);
            }
            assertEquals(1, activity.mAdapter.getCount());
            assertEquals("10002", activity.mAdapter.getItem(0).userId);
            assertEquals("Bob", activity.mAdapter.getItem(0).name);

            int first = activity.mListView.getHeaderViewsCount();
            activity.mListView.performItemClick(null, first, 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("10002", next.getStringExtra(UserProfileActivity.EXTRA_USERID));
        } finally {
            StartApp.stopServer(server);
        }
    }
}
