package com.brivanix.zapya.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.brivanix.library.common.session.SessionManager;
import com.brivanix.library.connection.service.DmConnectionService;
import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The connect screen scans through DmConnectionService: of the networks Wi-Fi finds, the group
 * hotspot is listed, and choosing it returns it to the caller (status 5).
 */
@RunWith(RobolectricTestRunner.class)
public class CreateConnActivityTest {

    @Test
    public void scannedGroupIsListedAndChosen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartApp.bindable(DmConnectionService.class);
        SessionManager.stop(); // no group is hosted here: the group port stays free for other tests
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(network("HomeRouter"), network("DM-1-3fa2-Bob")));
        CreateConnActivity activity = Robolectric.buildActivity(CreateConnActivity.class).setup().get();
        StartApp.idle(100);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ListView list = (ListView) activity.findViewById(R.id.listid);
        for (int i = 0; i < 100 && list.getCount() == 0; i++) {
            StartApp.idle(100);
        }
        assertEquals(1, list.getCount());
        assertEquals("Bob", ((UserInfo) list.getItemAtPosition(0)).nickName);

        shadowOf(list).performItemClick(0);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(5, shadow.getResultIntent().getIntExtra("status", 0));
        UserInfo chosen = shadow.getResultIntent().getParcelableExtra("userInfo");
        assertEquals("DM-1-3fa2-Bob", chosen.ssid);
    }

    private static ScanResult network(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:0" + ssid.length() % 10;
        result.capabilities = "[ESS]";
        return result;
    }
}
