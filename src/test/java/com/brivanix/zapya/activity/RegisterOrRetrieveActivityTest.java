package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.manager.FeedBackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Register: a new number gets the server's SMS code, names itself on the first profile and goes
 * home; on its first logout it is asked for a password, which then signs it in. Retrieve:
 * the seeded number gets a code, sets a new password and signs in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterOrRetrieveActivityTest {

    @Test
    public void registerNewNumber() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            RegisterOrRetrieveActivity screen = codeEntered(server, "13900000002", false);
            Intent first = next(screen);
            assertEquals(EditProfileActivity.class.getName(), first.getComponent().getClassName());
            assertTrue(AccountManager.getInstance().requestRegisterCode("13900000002"));

            EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class, first).setup().get();
            ((EditText) profile.findViewById(R.id.nick)).setText("Newcomer");
            profile.findViewById(R.id.ll_edit_profile_confirm).performClick();
            assertEquals(HomeActivity.class.getName(), next(profile).getComponent().getClassName());
            assertEquals("Newcomer", ProfileApi.getInstance().loadProfile(AccountManager.getUserId(), true).getDisplayName());
        } finally {
            StartApp.stopServer(server);
        }
    }

    @Test
    public void retrievePassword() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            retrieveAndSignIn(server, "newpass1", "newpass1");
        } finally {
            StartApp.stopServer(server);
        }
    }

    @Test
    public void retrievedPasswordIsSetTrimmed() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            retrieveAndSignIn(server, "newpass2 ", "newpass2");
        } finally {
            StartApp.stopServer(server);
        }
    }

    @Test
    public void registeredNumberSetsPasswordOnLogout() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            next(codeEntered(server, "13900000003", false));
            StartApp.bindable(FeedBackService.class);
            Intent settings = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("extra_target", 4);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, settings).setup().get();
            home.findViewById(R.id.logout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ask_positive).performClick();
            Intent ask = next(home);
            assertEquals(RegisterOrRetrieveActivity.class.getName(), ask.getComponent().getClassName());
            StartApp.idle(3000); // lets the home list's pull-to-refresh scroller end
            RegisterOrRetrieveActivity screen = Robolectric.buildActivity(RegisterOrRetrieveActivity.class, ask).setup().get();
            ((EditText) screen.findViewById(R.id.et_password_once)).setText("first_pw");
            ((EditText) screen.findViewById(R.id.et_password_confirm)).setText("first_pw");
            screen.findViewById(R.id.ll_password).performClick();
            assertEquals(StartupActivity.class.getName(), next(screen).getComponent().getClassName());
            assertFalse(AccountManager.getInstance().isLoggedIn());
            assertNotNull(AccountManager.getInstance().login("13900000003", "first_pw"));
        } finally {
            StartApp.stopServer(server);
        }
    }

    /** Registering the seeded number fails with code 7; when it comes after the screen is gone, it is dropped. */
    @Test
    public void registeredNumberAnsweredAfterLeaving() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            ActivityController<RegisterOrRetrieveActivity> screen = Robolectric.buildActivity(RegisterOrRetrieveActivity.class).setup();
            StartApp.idle(10);
            ((EditText) screen.get().findViewById(R.id.et_account)).setText(StartApp.PHONE);
            List<Runnable> tasks = new ArrayList<>();
            ShadowPausedAsyncTask.overrideExecutor(tasks::add);
            screen.get().findViewById(R.id.ll_account).performClick();
            screen.pause().stop().destroy();
            tasks.get(0).run(); // the register request, its fragment detached
            StartApp.idle(10);
        } finally {
            StartApp.stopServer(server);
        }
    }

    /** The seeded user sets typed as the new password after the code, then signs in with signIn. */
    private static void retrieveAndSignIn(LocalApiServer server, String typed, String signIn) throws Exception {
        RegisterOrRetrieveActivity screen = codeEntered(server, StartApp.PHONE, true);
        waitFor(screen, R.id.et_password_once);
        ((EditText) screen.findViewById(R.id.et_password_once)).setText(typed);
        ((EditText) screen.findViewById(R.id.et_password_confirm)).setText(typed);
        screen.findViewById(R.id.ll_password).performClick();
        assertEquals(HomeActivity.class.getName(), next(screen).getComponent().getClassName());
        AccountManager.getInstance().logout();
        assertNotNull(AccountManager.getInstance().login(StartApp.PHONE, signIn));
    }

    /** Number entered and sent, then the SMS code that the server made. */
    private static RegisterOrRetrieveActivity codeEntered(LocalApiServer server, String phone, boolean forget) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterOrRetrieveActivity.class)
                .putExtra(RegisterOrRetrieveActivity.FORGET_PASSWORD_KEY, forget);
        RegisterOrRetrieveActivity screen = Robolectric.buildActivity(RegisterOrRetrieveActivity.class, intent).setup().get();
        StartApp.idle(10);
        ((EditText) screen.findViewById(R.id.et_account)).setText(phone);
        screen.findViewById(R.id.ll_account).performClick();
        waitFor(screen, R.id.et_verify);
        ((EditText) screen.findViewById(R.id.et_verify)).setText(server.getStore().getSmsCode(phone));
        screen.findViewById(R.id.ll_verify).performClick();
        return screen;
    }

    private static void waitFor(RegisterOrRetrieveActivity screen, int id) {
        for (int i = 0; i < 100 && screen.findViewById(id) == null; i++) {
            StartApp.idle(50);
        }
    }

    private static Intent next(Activity screen) {
        for (int i = 0; i < 100; i++) {
            StartApp.idle(50);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("no screen started");
    }
}
