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

/** The old splash leads a signed-in user with a profile to the main tabs once it has shown. */
@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {

    @Test
    public void signedInUserGoesToMainTabs() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            AccountManager.getInstance().loadUserByUserId(AccountManager.getUserId());
            CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
            Intent next = null;
            for (int i = 0; i < 50 && next == null; i++) {
                StartApp.idle(100);
                next = shadowOf(cover).getNextStartedActivity();
            }
            assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
