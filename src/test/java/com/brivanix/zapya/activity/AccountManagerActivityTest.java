package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.receiver.LogoutService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * From the launcher, QQ and then Sina sign-in each reach the home screen with a new account of
 * their type on the local server (the sign-in services answered by its stand-in). The settings
 * page's account item shows the signed-in user's name, and each bind row flips as it is unbound
 * and bound again; the logout button, once confirmed, signs the user out and starts the app again.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest {

    @Test
    public void snsSignInBindingsThenLogout() throws Exception {
        LocalApiServer server = StartApp.startServer();
        System.setProperty("brivanix.sns.url", "http://127.0.0.1:" + server.getPort());
        try {
            StartApp.walk(R.id.ll_login_use_qq);
            assertEquals(7, accountType(server, AccountManager.getUserId()));
            String qqUser = AccountManager.getUserId();
            AccountManager.getInstance().logout();
            StartApp.idle(3000); // lets the home list's pull-to-refresh scroller end
            StartApp.walk(R.id.ll_login_use_weibo);
            assertEquals(2, accountType(server, AccountManager.getUserId()));
            assertNotEquals(qqUser, AccountManager.getUserId());
            StartApp.idle(3000); // and the second home list's

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("extra_target", 4);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            home.getWindow().getDecorView().findViewWithTag(0).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(AccountManagerActivity.class.getName(), next.getComponent().getClassName());
            AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class, next).setup().get();
            assertEquals(AccountManager.getInstance().getProfile().getDisplayName(),
                    ((TextView) account.findViewById(R.id.nickname)).getText().toString());
            flip(account, R.id.qq_layout, R.id.qq_bind);
            flip(account, R.id.sina_bind, R.id.sina_bind);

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
            System.clearProperty("brivanix.sns.url");
            StartApp.stopServer(server);
        }
    }

    /** The row, bound after its sign-in, reads unbound after a tap and bound after the next. */
    private static void flip(AccountManagerActivity account, int row, int label) {
        TextView text = (TextView) account.findViewById(label);
        for (String state : new String[]{account.getString(R.string.account_bind), account.getString(R.string.account_binded)}) {
            account.findViewById(row).performClick();
            for (int i = 0; i < 100 && !state.equals(text.getText().toString()); i++) {
                StartApp.idle(50);
            }
            assertEquals(state, text.getText().toString());
        }
    }

    private static int accountType(LocalApiServer server, String user) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/v2/users/" + user);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getInt("type");
        }
    }
}
