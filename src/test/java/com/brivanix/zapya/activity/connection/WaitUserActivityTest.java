package com.brivanix.zapya.activity.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivanix.library.connection.config.ConnectionConfig;
import com.brivanix.library.common.session.SessionManager;
import com.brivanix.library.connection.service.DmConnectionService;
import com.brivanix.library.connection.service.client.DmConnectionServiceProxy;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

/**
 * The host's wait for users: with a group started, a nearby device logs in on the group port, the
 * host grants it on the prompt, the device gets the grant and the waiting screen closes with OK.
 */
@RunWith(RobolectricTestRunner.class)
public class WaitUserActivityTest {

    @Test
    public void grantedDeviceEndsTheWait() throws Exception {
        StartApp.holdGroupPort();
        StartApp.awaitGroupPort();
        StartApp.bindable(DmConnectionService.class);
        WaitUserActivity waiting = Robolectric.buildActivity(WaitUserActivity.class).setup().get();
        DmConnectionServiceProxy proxy = waiting.connectionServiceProxy;
        StartApp.idle(100);
        proxy.startGroupAsync();
        for (int i = 0; i < 300 && !proxy.isGroupStarted(); i++) {
            StartApp.idle(100);
        }
        assertTrue(proxy.isGroupStarted());

        SessionManager.start(); // listens now if another test held the group port a moment ago
        Socket device = new Socket("127.0.0.1", ConnectionConfig.DEFAULT_PORT);
        JSONObject profile = new JSONObject().put("userId", "u-bob").put("imei", "bob-imei").put("displayName", "Bob");
        Writer out = new OutputStreamWriter(device.getOutputStream(), "UTF-8");
        out.write("{\"type\":\"LOGIN\",\"body\":[" + new JSONObject().put("userProfile", profile).put("ipAddr", "") + "]}\n");
        out.flush();
        Intent prompt = null;
        for (int i = 0; i < 100 && prompt == null; i++) {
            StartApp.idle(100);
            prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(OnLoginRequestActivity2.class.getName(), prompt.getComponent().getClassName());
        OnLoginRequestActivity2 ask = Robolectric.buildActivity(OnLoginRequestActivity2.class, prompt).setup().get();
        ask.findViewById(R.id.yes).performClick();

        device.setSoTimeout(10000);
        JSONObject answer = new JSONObject(new BufferedReader(new InputStreamReader(device.getInputStream(), "UTF-8")).readLine());
        assertEquals("LOGIN_RESPONSE", answer.getString("type"));
        assertTrue(answer.getJSONArray("body").getJSONObject(0).getBoolean("isGranted"));
        for (int i = 0; i < 300 && !waiting.isFinishing(); i++) {
            StartApp.idle(100);
        }
        assertTrue(waiting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(waiting).getResultCode());
        device.close();
    }
}
