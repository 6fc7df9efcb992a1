package com.brivanix.library.connection.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.brivanix.library.common.session.SessionManager;
import com.brivanix.library.connection.config.ConnectionConfig;
import com.brivanix.library.connection.service.DmConnectionService;
import com.brivanix.library.user.DmWlanUser;
import com.brivanix.zapya.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Joining a user of the same Wi-Fi network: the login to that user goes out, and a connectivity
 * change that leaves Wi-Fi on that network does not end the join.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    @Test
    public void wlanUserJoinOutlivesConnectivityChange() throws Exception {
        StartApp.holdGroupPort();
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo on = ShadowWifiInfo.newInstance();
        shadowOf(on).setSSID("HomeWifi");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(on);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkManager nm = Robolectric.buildService(DmConnectionService.class).create().get().networkManager;
        SessionManager.stop(); // this device joins: the group port here is the other user's
        StartApp.awaitGroupPort();
        ServerSocket bob = new ServerSocket(ConnectionConfig.DEFAULT_PORT, 1, InetAddress.getByName("127.0.0.1"));
        DmWlanUser user = new DmWlanUser();
        user.ip = "127.0.0.1";
        nm.joinWlanUser(user);
        bob.setSoTimeout(10000);
        Socket device = bob.accept();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartApp.idle(100);
        nm.executor.submit(new Runnable() {
            public void run() {
            }
        }).get(); // the connectivity task has run
        assertEquals(NetworkManager.STATE_LOGIN, nm.getState());
        device.close();
        bob.close();
    }
}
