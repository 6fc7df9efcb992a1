package com.brivanix.library.common.device;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.brivanix.library.common.a.GlobalState;

/**
 * This device's place in the WLAN group: its own address, and whether an address is the
 * group host's (the network's gateway).
 */
public class DeviceIdentity {

    private static WifiManager wifi() {
        return (WifiManager) GlobalState.getContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** An address as WifiManager gives it (little-endian int) in dotted form. */
    private static String toDotted(int address) {
        return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "." + ((address >> 16) & 0xFF)
                + "." + ((address >> 24) & 0xFF);
    }

    /**
     * This device's address on the WLAN, "0.0.0.0" while it has none.
     */
    public static String getLocalIp() {
        WifiManager wifiManager = wifi();
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
            return toDotted(0);
        }
        return toDotted(wifiManager.getConnectionInfo().getIpAddress());
    }

    public static boolean isHostIp(String ip) {
        WifiManager wifiManager = wifi();
        if (ip == null || wifiManager == null) {
            return false;
        }
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        return dhcp != null && dhcp.gateway != 0 && ip.equals(toDotted(dhcp.gateway));
    }
}
