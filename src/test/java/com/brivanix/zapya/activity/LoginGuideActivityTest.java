package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the launcher of a new install to the login guide, whose guest sign-in ("stroll") leads home
 * with the guest named by the guest-name prefix and its id.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginGuideActivityTest {

    @Test
    public void guestNamedByPrefixAndId() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            StartApp.open(StartApp.resolve(launcher), LoginGuideActivity.class)
                    .findViewById(R.id.ll_login_stroll).performClick();
            assertEquals(HomeActivity.class.getName(), StartApp.nextStarted().getComponent().getClassName());
            String id = AccountManager.getUserId();
            assertEquals("Guest" + id, ProfileApi.getInstance().loadProfile(id, true).getDisplayName());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
