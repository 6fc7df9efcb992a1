package com.brivanix.zapya.activity.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.brivanix.library.common.session.SessionManager;
import com.brivanix.library.connection.service.DmConnectionService;
import com.brivanix.library.connection.service.IDmConnectionService;
import com.brivanix.library.connection.service.client.DmConnectionServiceProxy;
import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.connection.ConnectFsmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Joining a group whose hotspot has a key: the join asks for the password, and the one typed in
 * is the key Wi-Fi joins the group's network with.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionPasswordActivityTest {

    @Test
    public void securedGroupIsJoinedWithTheTypedKey() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        IDmConnectionService service = IDmConnectionService.Stub.asInterface(StartApp.bindable(DmConnectionService.class));
        SessionManager.stop(); // no group is hosted here: the group port stays free for other tests
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult bob = new ScanResult();
        bob.SSID = "DM-1-3fa2-Bob";
        bob.BSSID = "02:00:00:00:00:0b";
        bob.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(bob));
        DmConnectionServiceProxy.getInstance();
        StartApp.idle(100);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        StartApp.idle(500);

        UserInfo group = new UserInfo();
        group.kind = 7;
        group.ssid = bob.SSID;
        group.bssid = bob.BSSID;
        assertTrue(ConnectFsmManager.getInstance().getFsm(bob.BSSID, "Bob").connect(group));
        Intent ask = null;
        for (int i = 0; i < 300 && ask == null; i++) {
            StartApp.idle(100);
            ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(ConnectionPasswordActivity.class.getName(), ask.getComponent().getClassName());
        ConnectionPasswordActivity screen = Robolectric.buildActivity(ConnectionPasswordActivity.class, ask).setup().get();
        // the user types the key while the keyless join is wound up: Wi-Fi is put back, with real
        // waits for scan results, before the service can join again (what joinGroup2 checks)
        for (int i = 0; i < 300 && !service.isServiceRunning(); i++) {
            Thread.sleep(100);
        }
        assertTrue(service.isServiceRunning());
        ((EditText) screen.findViewById(R.id.pass_text)).setText("abcd1234");
        screen.findViewById(R.id.sure_btn).performClick();

        WifiConfiguration joined = null;
        for (int i = 0; i < 300 && joined == null; i++) {
            StartApp.idle(100);
            for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
                joined = "\"DM-1-3fa2-Bob\"".equals(config.SSID) ? config : joined;
            }
        }
        assertEquals("\"abcd1234\"", joined.preSharedKey);
    }
}
