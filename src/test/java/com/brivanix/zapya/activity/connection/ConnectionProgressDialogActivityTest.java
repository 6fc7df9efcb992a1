package com.brivanix.zapya.activity.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.brivanix.library.common.session.SessionManager;
import com.brivanix.library.connection.config.ConnectionConfig;
import com.brivanix.library.connection.service.DmConnectionService;
import com.brivanix.library.connection.service.client.DmConnectionServiceProxy;
import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.StartApp;
import com.brivanix.zapya.connection.ConnectFsmManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Joining Bob's open group: Wi-Fi comes up on its network, this device logs in to the host at
 * the network's gateway, the host grants it, and the progress screen closes on a joined group.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionProgressDialogActivityTest {

    @Test
    public void groupIsJoinedThroughTheHost() throws Exception {
        StartApp.holdGroupPort();
        Context app = RuntimeEnvironment.getApplication();
        StartApp.bindable(DmConnectionService.class);
        SessionManager.stop(); // this device joins: the group port here is the host's
        StartApp.awaitGroupPort();
        ServerSocket host = new ServerSocket(ConnectionConfig.DEFAULT_PORT, 1, InetAddress.getByName("127.0.0.1"));
        DmConnectionServiceProxy proxy = DmConnectionServiceProxy.getInstance();
        StartApp.idle(100);
        UserInfo group = new UserInfo();
        group.ssid = "DM-1-3fa2-Bob";
        group.bssid = "02:00:00:00:00:0b";
        assertTrue(ConnectFsmManager.getInstance().getFsm(group.bssid, "Bob").connect(group));
        ConnectionProgressDialogActivity progress = Robolectric.buildActivity(ConnectionProgressDialogActivity.class,
                new Intent(app, ConnectionProgressDialogActivity.class).putExtra("userId", group.bssid)
                        .putExtra("nickName", "Bob")).setup().get();

        WifiInfo on = ShadowWifiInfo.newInstance();
        shadowOf(on).setSSID(group.ssid);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(on);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartApp.idle(100);

        host.setSoTimeout(10000);
        Socket device = host.accept();
        device.setSoTimeout(10000);
        JSONObject login = new JSONObject(new BufferedReader(new InputStreamReader(device.getInputStream(), "UTF-8")).readLine());
        assertEquals("LOGIN", login.getString("type"));
        OutputStreamWriter out = new OutputStreamWriter(device.getOutputStream(), "UTF-8");
        out.write("{\"type\":\"LOGIN_RESPONSE\",\"body\":[{\"isGranted\":true,\"reason\":1,\"userList\":[]}]}\n");
        out.flush();
        for (int i = 0; i < 300 && !progress.isFinishing(); i++) {
            StartApp.idle(100);
        }
        assertTrue(progress.isFinishing());
        assertTrue(proxy.isGroupJoined());
        device.close();
        host.close();
    }
}
