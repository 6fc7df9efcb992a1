package com.brivanix.zapya.message.custom;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A tap on a custom message whose action names a screen with extras opens that screen with them.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomMessageBodyTest {

    @Test
    public void actionWithExtrasOpensTheScreenWithThem() {
        CustomMessageBody body = new CustomMessageBody(
                "{\"a\":\"com.brivanix.zapya.activity.HomeActivity?extra_target=2\"}");
        Intent intent = body.toIntent(RuntimeEnvironment.getApplication());
        assertEquals("com.brivanix.zapya.activity.HomeActivity", intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("extra_target"));
    }
}
