package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.manager.FeedBackService;
import com.brivanix.zapya.receiver.LogoutService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings page's account item shows the signed-in user's name; its logout button, once
 * confirmed, signs the user out and starts the app again.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest {

    @Test
    public void accountShownThenLogout() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            String me = AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD).username;
            AccountManager.getInstance().loadUserByUserId(me);
            StartApp.bindable(FeedBackService.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("extra_target", 4);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            home.getWindow().getDecorView().findViewWithTag(0).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(AccountManagerActivity.class.getName(), next.getComponent().getClassName());
            AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class, next).setup().get();
            assertEquals("Alice", ((TextView) account.findViewById(R.id.nickname)).getText().toString());

            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).clearStartedServices();
            home.findViewById(R.id.logout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ask_positive).performClick();
            Intent logout = null;
            for (int i = 0; i < 100 && logout == null; i++) {
                StartApp.idle(50);
                logout = shadowOf(app).getNextStartedService();
            }
            StartApp.idle(3000); // lets the home list's pull-to-refresh scroller end
            Robolectric.buildService(LogoutService.class, logout).create().startCommand(0, 1);
            Intent restart = null;
            for (int i = 0; i < 100 && restart == null; i++) {
                StartApp.idle(50);
                restart = shadowOf(app).getNextStartedActivity();
            }
            assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
            assertFalse(AccountManager.getInstance().isLoggedIn());
        } finally {
            StartApp.stopServer(server);
        }
    }
}
