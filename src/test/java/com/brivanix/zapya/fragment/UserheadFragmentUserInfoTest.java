package com.brivanix.zapya.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.ViewGroup;

import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.activity.SessionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The head bar given its user from a worker thread shows that user's head. A class of its own:
 * the connection service's proxy keeps the binding of an earlier test in the same JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class UserheadFragmentUserInfoTest {

    @Test
    public void userSetFromAnotherThreadShowsItsHead() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class).putExtra("uid", "13800000002");
        SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
        final UserheadFragment head = new UserheadFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.session_layout_root, head, "f1").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        StartApp.idle(100); // the bar is laid out, as on screen
        final UserInfo bob = new UserInfo();
        bob.userId = "u-bob";
        bob.nickName = "Bob";
        final AtomicReference<Throwable> failed = new AtomicReference<Throwable>();
        Thread worker = new Thread() {
            @Override
            public void run() {
                try {
                    head.setUserInfo(UserheadFragment.LINK_STATUS_DISCONNECTED, bob);
                } catch (Throwable e) {
                    failed.set(e);
                }
            }
        };
        worker.start();
        worker.join();
        StartApp.idle(100);
        assertNull(failed.get());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.dm_user_bar)).getChildCount());
    }
}
