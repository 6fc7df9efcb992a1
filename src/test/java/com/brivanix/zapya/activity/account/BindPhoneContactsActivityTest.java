package com.brivanix.zapya.activity.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.brivanix.apiserver.LocalApiServer;
import com.brivanix.library.account.AccountManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.account.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Alice binds a phone with its SMS code: a wrong code keeps the screen open and binds nothing,
 * the right one binds the phone and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneContactsActivityTest {
    private static final String PHONE = "13900000007";

    @Test
    public void onlyTheRightCodeBinds() throws Exception {
        LocalApiServer server = StartApp.startServer();
        try {
            AccountManager.getInstance().login(StartApp.PHONE, StartApp.PASSWORD);
            BindPhoneContactsActivity activity = Robolectric.buildActivity(BindPhoneContactsActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.phone_number)).setText(PHONE);
            activity.mGetVerify.performClick();
            for (int i = 0; i < 100 && activity.mGetVerify.isEnabled(); i++) {
                StartApp.idle(50);
            }
            EditText code = (EditText) activity.findViewById(R.id.verify_code);
            code.setText("000000".equals(server.getStore().getSmsCode(PHONE)) ? "111111" : "000000");
            activity.mNext.performClick();
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
                StartApp.idle(50);
            }
            assertFalse(activity.isFinishing());
            assertFalse(AccountHelper.isBound(activity, 4));

            code.setText(server.getStore().getSmsCode(PHONE));
            activity.mNext.performClick();
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                StartApp.idle(50);
            }
            assertTrue(AccountHelper.isBound(activity, 4));
        } finally {
            StartApp.stopServer(server);
        }
    }
}
