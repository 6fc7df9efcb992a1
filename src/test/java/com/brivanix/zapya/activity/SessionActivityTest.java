package com.brivanix.zapya.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A chat opened without the "uid" of whom it is with closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {

    @Test
    public void chatWithoutUidCloses() {
        ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
