package com.brivanix.library.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiManager;

import com.brivanix.library.common.a.GlobalState;

/**
 * Device and app facts under the names the profile and older screens use. The work is done by
 * {@link NetworkUtil}.
 */
public class AppVersion {

    public static String getVersionCode() {
        return NetworkUtil.getAppVersionCode();
    }

    public static String getVersion() {
        return NetworkUtil.getAppVersionName();
    }

    public static String getOsType() {
        return NetworkUtil.getAndroidVersion();
    }

    public static String getImei() {
        return NetworkUtil.getImei();
    }

    public static String getMac() {
        return NetworkUtil.getMacAddress();
    }

    public static String getPhoneNumber() {
        return NetworkUtil.getPhoneNumber();
    }

    public static boolean isOnlineAvailable() {
        return NetworkUtil.isNetworkAvailable();
    }

    public static boolean isWlanEnabled() {
        WifiManager wifiMgr = (WifiManager) GlobalState.getContext().getSystemService(Context.WIFI_SERVICE);
        return wifiMgr != null && wifiMgr.isWifiEnabled();
    }

    public static Cursor queryContacts(String key) {
        return NetworkUtil.queryContacts(key);
    }

    public static Cursor queryPhones(String contactId) {
        return NetworkUtil.getPhoneNumbersByContactId(contactId);
    }

    public static void save(String prefName, String itemName, String value) {
        NetworkUtil.savePreference(prefName, itemName, value);
    }

    public static void savePreference(String prefName, String itemName, String value) {
        NetworkUtil.savePreference(prefName, itemName, value);
    }

    public static void showToast(int resId) {
        NetworkUtil.showToast(resId);
    }

    public static void release() {
        NetworkUtil.release();
    }
}
