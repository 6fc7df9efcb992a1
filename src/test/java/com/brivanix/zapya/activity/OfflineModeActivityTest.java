package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Offline mode, with no account: the device's model becomes the nickname nearby devices see, and
 * the session screen opens in offline mode.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineModeActivityTest {

    @Test
    public void offlineUserOpensTheSession() throws Exception {
        OfflineModeActivity activity = Robolectric.buildActivity(OfflineModeActivity.class).setup().get();
        assertEquals(Build.MODEL, ((TextView) activity.findViewById(R.id.nickname)).getText().toString());
        activity.findViewById(R.id.offline).performClick();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            StartApp.idle(100);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(SessionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromOffline", false));
        assertEquals(Build.MODEL, UserManager.getInstance().getProfile().getNickName());
    }
}
