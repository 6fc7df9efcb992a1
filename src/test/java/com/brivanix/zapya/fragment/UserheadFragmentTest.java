package com.brivanix.zapya.fragment;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.activity.SessionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The head bar of a transfer screen opened with no user offers quick connect; a tap connects no one. */
@RunWith(RobolectricTestRunner.class)
public class UserheadFragmentTest {

    @Test
    public void quickConnectWithoutUserDoesNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class).putExtra("uid", "13800000002");
        SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.session_layout_root, new UserheadFragment(), "f1").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        View quick = activity.findViewById(R.id.quick_connect_btn);
        assertTrue(quick.isShown() && quick.isEnabled());
        quick.performClick();
        StartApp.idle(300);
        assertTrue(quick.isEnabled());
    }
}
