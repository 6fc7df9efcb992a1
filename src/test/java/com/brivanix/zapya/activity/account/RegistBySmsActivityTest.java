package com.brivanix.zapya.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.activity.MainTabActivity;
import com.brivanix.zapya.activity.UserBaseProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From LoginByPhone a new phone registers with its SMS code, then sets a password through
 * "forgot password", and signs in with that password.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistBySmsActivityTest {
    private static final String PHONE = "13900000009";

    @Test
    public void registerSetPasswordAndSignIn() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), LoginByPhone.class));
            screen.findViewById(R.id.message_regist).performClick();
            screen = open(started(RegistBySmsActivity.class));
            ((EditText) screen.findViewById(R.id.zapya_id)).setText(PHONE);
            ((CheckBox) screen.findViewById(R.id.agree)).setChecked(true);
            screen.findViewById(R.id.get_verification_code).performClick();
            screen = open(started(VerificationCodeActivity.class));
            ((EditText) screen.findViewById(R.id.forget_password_verif)).setText(server.getStore().getSmsCode(PHONE));
            screen.findViewById(R.id.forget_password2_next_btn).performClick();
            started(UserBaseProfileActivity.class);

            retrieveAndSignIn(server, PHONE, "secret77", "secret77");
        } finally {
            StartApp.stopServer(server);
        }
    }

    @Test
    public void passwordTypedWithTrailingSpaceSignsIn() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            retrieveAndSignIn(server, StartApp.PHONE, "secret77 ", "secret77");
        } finally {
            StartApp.stopServer(server);
        }
    }

    /**
     * Sets a new password for phone through the forgotten-password screens, typed and typed again
     * as given, then signs in with the second typing.
     */
    private static void retrieveAndSignIn(LocalApiServer server, String phone, String typed, String again) throws Exception {
        Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), LoginByPhone.class));
        screen.findViewById(R.id.forget).performClick();
        screen = open(started(ForgetPasswordActivity.class));
        ((EditText) screen.findViewById(R.id.forget_password_phone_number)).setText(phone);
        screen.findViewById(R.id.forget_password_next_btn).performClick();
        screen = open(started(ForgetPasswordActivity2.class));
        ((EditText) screen.findViewById(R.id.forget_password_verif)).setText(server.getStore().getSmsCode(phone));
        screen.findViewById(R.id.forget_password2_next_btn).performClick();
        screen = open(started(RegistBySmsActivity2.class));
        ((EditText) screen.findViewById(R.id.zapya_password)).setText(typed);
        ((EditText) screen.findViewById(R.id.zapya_password_re)).setText(again);
        screen.findViewById(R.id.done).performClick();
        started(MainTabActivity.class);

        screen = open(new Intent(RuntimeEnvironment.getApplication(), LoginByPhone.class));
        ((EditText) screen.findViewById(R.id.username)).setText(phone);
        ((EditText) screen.findViewById(R.id.password)).setText(again);
        screen.findViewById(R.id.phone_login).performClick();
        started(MainTabActivity.class);
    }

    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** The next screen started, which must be of the given type. */
    private static Intent started(Class<? extends Activity> type) {
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            StartApp.idle(100);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("nothing started instead of " + type.getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}
