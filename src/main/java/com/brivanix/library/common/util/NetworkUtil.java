/*
 * Static helpers over Android system services: a reused toast for user messages, telephony and
 * Wi-Fi lookups that build a device identifier, connectivity checks on the active network, app
 * version and display queries, locale switching, preference writes and contacts queries. Most
 * methods reach the system through GlobalState.getContext(), so that context must be set before
 * they are used; only some of them check it for null. When possible the device identifier is
 * worked out once and stored back through GlobalState.setImei, with a randomly built fallback kept
 * in cachedId.
 */
package com.brivanix.library.common.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.brivanix.library.common.a.GlobalState;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class NetworkUtil {

    public static final String PATH_SEPARATOR = "/";

    private static final String TAG = NetworkUtil.class.getName();

    /**
     * A single toast shared by both showToast families. The String form reuses it, and the Context
     * form replaces it.
     */
    private static Toast toast;

    private static Context appContext;

    public enum Direction {in, out}

    public static void init() {
    }

    /**
     * user visible toast.
     *
     * @param content String
     */
    public synchronized static void showToast(String content) {
        // The toast is built once and reused, so rapid calls replace the message on screen instead
        // of queueing one toast per call.
        if (toast == null) {
            toast = Toast.makeText(GlobalState.getContext(), content, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // cancel the current toast, then set the new text and show it again
        toast.cancel();
        toast.setText(content);
        toast.show();
    }

    /**
     * Hides and drops the shared toast when the application ends.
     */
    public synchronized static void release() {
        if (toast != null) {
            toast.cancel();
            // Clearing the field makes the next String showToast build a fresh toast.
            toast = null;
        }
    }

    /**
     * user visible toast.
     */
    public static void showToast(int resId) {
        String toastString = GlobalState.getContext().getResources().getString(resId);
        showToast(toastString);
    }

    public static void showToast(Context context, int resId) {
        String toastString = context.getResources().getString(resId);
        showToast(context, toastString);
    }

    public static void showToast(Context context, String text) {
        // Builds a new toast on every call and stores it in the shared field, so a later release
        // or String showToast cancels this one.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * get phone number.
     *
     * @return String result.
     */
    public static String getPhoneNumber() {
        String result = null;
        if (GlobalState.getContext() != null) {
            TelephonyManager mTelephonyMgr = (TelephonyManager) GlobalState.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            result = mTelephonyMgr.getLine1Number();
        }
        // Both a missing context and a null line number end here, so callers always get a string,
        // possibly "".
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * 获取本机号码，去掉 +86 前缀
     *
     * @return
     */
    public static String getLocalPhoneNumber() {
        String phoneNumber = getPhoneNumber();
        // Example: "+86123" becomes "123". A number without that prefix, including "", is returned
        // unchanged.
        if (phoneNumber != null && !phoneNumber.equals("") && phoneNumber.startsWith("+86")) {
            phoneNumber = phoneNumber.substring(3);
        }
        return phoneNumber;
    }

    public static int getSimState2() {
        TelephonyManager tm = (TelephonyManager) GlobalState.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState();
    }

    public static String getDeviceId3() {
        String result = "";
        if (GlobalState.getContext() != null) {
            TelephonyManager mTelephonyMgr = (TelephonyManager) GlobalState.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Returns "" when there is no context, but getDeviceId itself can return null, so the
            // result can be null.
            result = mTelephonyMgr.getDeviceId();
        }
        return result;
    }

    /**
     * dm device key, falls back to the mac address
     *
     * @return String deviceid
     */
    public static String getDeviceKey() {
        String deviceSessionToken = GlobalState.getSessionToken();
        // The session token from GlobalState takes priority. Only when it is null is the Wi-Fi
        // MAC, with separators removed, used instead.
        if (deviceSessionToken == null) {
            deviceSessionToken = getMacAddress4();
        }
        return deviceSessionToken;
    }

    /**
     * Fallback id that getDeviceIdentifier builds the first time nothing else is available, and
     * reuses after that.
     */
    public static String cachedId = null;

    public static String getDeviceId() {
        return getDeviceIdentifier();
    }

    /**
     * The id a login is sent with (JabberUtils puts it under "i"), so a message carrying it comes
     * from this device.
     */
    public static String getClientId() {
        return getDeviceIdentifier();
    }

    public static String getImei() {
        return getDeviceId3();
    }

    public static String getMacAddress() {
        return getMacAddress4();
    }

    /**
     * get unique identify id for this device.
     *
     * @return String deviceid.
     */
    @SuppressLint("NewApi")
    public static String getDeviceIdentifier() {
        // Resolution order: first the id GlobalState already holds; then the telephony device id,
        // uppercased, followed by the session token or MAC; last the cached random id.
        String deviceId = GlobalState.getImei();
        if (TextUtils.isEmpty(deviceId) && GlobalState.getContext() != null) {
            TelephonyManager mTelephonyMgr = (TelephonyManager) GlobalState.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String simId = mTelephonyMgr.getDeviceId();

            String deviceSessionToken = GlobalState.getSessionToken();
            if (deviceSessionToken == null) {
                deviceSessionToken = getMacAddress4();
            }

            if (simId != null) {
                simId = simId.toUpperCase();
            }
            // Example: device id "abc" with token "XYZ" gives "ABCXYZ". With no device id, the
            // token alone is used.
            deviceId = (simId != null ? simId : "") + deviceSessionToken;

            // Only a non-empty id is stored back, so an empty result is worked out again on the
            // next call.
            if(!TextUtils.isEmpty(deviceId)) {
                GlobalState.setImei(deviceId);
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            if (cachedId == null) {
                // The fallback is "KY", then the model, the serial where available, and a random
                // long in hex. Spaces become "z". The random seed comes from the clock, so a new
                // process builds a different id.
                cachedId = "KY" + Build.MODEL;
                // Build.SERIAL exists only from API 9, the level after FROYO.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                    cachedId += Build.SERIAL;
                }
                cachedId += Long.toHexString(new Random(System.currentTimeMillis()).nextLong());
                cachedId = cachedId.replace(" ", "z");
            }
            deviceId = cachedId;
        }
        return deviceId;
    }

    /**
     * get app release name, like 1.0.2.
     *
     * @return String app version name.
     */
    public static String getAppVersionName() {
        String result = "";
        if (GlobalState.getContext() != null) {
            try {
                String pkgName = GlobalState.getContext().getPackageName();
                PackageManager pckMgr = GlobalState.getContext().getPackageManager();
                PackageInfo packageInfo = pckMgr.getPackageInfo(pkgName, 0);
                result = packageInfo.versionName;
            } catch (Exception e) {
                DebugLog.debug(TAG, e.getMessage());
            }
        }

        return result;
    }

    /**
     * get app version code.
     */
    public static String getAppVersionCode() {
        // The version code is returned as decimal text, for example 42 gives "42", and "0" when it
        // is not available.
        String result = "0";
        if (GlobalState.getContext() != null) {
            try {
                String pkgName = GlobalState.getContext().getPackageName();
                PackageManager pckMgr = GlobalState.getContext().getPackageManager();
                PackageInfo packageInfo = pckMgr.getPackageInfo(pkgName, 0);
                result = "" + packageInfo.versionCode;
            } catch (Exception e) {
                DebugLog.debug(TAG, e.getMessage());
            }
        }

        return result;
    }

    /**
     * get app version code.
     */
    public static int getAppVersionCodeInt() {
        int result = 0;
        if (GlobalState.getContext() != null) {
            try {
                String pkgName = GlobalState.getContext().getPackageName();
                PackageManager pckMgr = GlobalState.getContext().getPackageManager();
                PackageInfo packageInfo = pckMgr.getPackageInfo(pkgName, 0);
                result = packageInfo.versionCode;
            } catch (Exception e) {
                DebugLog.debug(TAG, e.getMessage());
            }
        }

        return result;
    }

    public static int getVersionCode() {
        return getAppVersionCodeInt();
    }

    public static String getVersionName() {
        return getAppVersionName();
    }

    /**
     * get android os's version name.
     *
     * @return String android os version name.
     */
    public static String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * get phone manufacturer.
     *
     * @return String manufacturer.
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * mobile model..
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * send SMS message.
     *
     * @param destinationAddress String Phone.
     * @param message            String Sms content.
     */
    public static void sendMultipartSms(String destinationAddress, ArrayList<String> message) {
        SmsManager sms = SmsManager.getDefault();
        // Sends the parts as one multipart message with no sent or delivery intents, so the caller
        // is not told whether it succeeded.
        sms.sendMultipartTextMessage(destinationAddress, null, message, null, null);
    }

    /**
     * get mobile Mac address.
     *
     * @return String mac.
     */
    public static String getMacAddress4() {
        String result = "";
        // Uppercases and removes ':' and '.', so "0a:1b" becomes "0A1B". With no Wi-Fi info or no
        // address the result is "", not null.
        WifiManager wifiMgr = (WifiManager) GlobalState.getContext().getSystemService(Context.WIFI_SERVICE);
        if (null != wifiMgr && wifiMgr.getConnectionInfo() != null) {
            String macAddress = wifiMgr.getConnectionInfo().getMacAddress();
            if (null != macAddress) {
                macAddress = macAddress.toUpperCase();
                macAddress = macAddress.replaceAll(":", "");
                result = macAddress.replaceAll("\\.", "");
            }
        }
        return result;
    }

    /**
     * get mobile network information
     *
     * @return NetworkInfo mobile
     */
    public static NetworkInfo getActiveNetworkInfo3() {
        NetworkInfo mobNetInfo = null;
        try {
            // Any exception, such as a missing context, is swallowed and the result is null, which
            // the checks below read as not connected.
            ConnectivityManager connectivityManager = (ConnectivityManager) GlobalState.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            mobNetInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        return mobNetInfo;
    }

    public static boolean isNetworkConnected() {
        NetworkInfo mobNetInfo = getActiveNetworkInfo3();
        return (mobNetInfo != null && mobNetInfo.isConnected());
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo mobNetInfo = getActiveNetworkInfo3();
        // The Wi-Fi and mobile checks each test the type of the single active network, so a
        // network can pass at most one of them.
        return (mobNetInfo != null && mobNetInfo.isConnected() && mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected() {
        NetworkInfo mobNetInfo = getActiveNetworkInfo3();
        return (mobNetInfo != null && mobNetInfo.isConnected() && mobNetInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * get local phone screen's resolution information
     *
     * @return DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics2() {
        WindowManager windowManager = (WindowManager) GlobalState.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    public static void setLanguage(Context context, String type) {
        // Changes the JVM default locale as well as the resources of the given context, so
        // getLocale and getLanguageCode then report this locale.
        Locale locale = new Locale(type);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static java.util.Locale getLocale() {
        return java.util.Locale.getDefault();
    }

    /**
     * 取设备默认语言
     */
    public static String getLanguageCode() {
        Locale l = getLocale();
        if (null != l) {
            // Returns a language code such as "en" from the default locale.
            return l.getLanguage();
        }
        return null;
    }

    public static void savePreference(String prefName, String itemName, String value) {
        SharedPreferences settings = GlobalState.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(itemName, value);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    public static Cursor getPhoneNumbersByContactId(String contact_id) {
        ContentResolver cr = GlobalState.getContext().getContentResolver();
        // Returns an open cursor of this contact's phone numbers, which the caller must close. The
        // id is bound as a selection argument.
        return cr.query(Phone.CONTENT_URI,new String[] {
                Phone.NUMBER},Phone.CONTACT_ID +
                " = ?", new String[] {String.valueOf(contact_id)}, null);
    }

    public static Cursor queryContacts(String key) {
        long lStart = System.currentTimeMillis();
        final String SORT_KEY = Phone.SORT_KEY_PRIMARY;
        final String[] PROJECTION = {
                Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID
        };
        // Keeps only phone-number rows of the Data table. Rows come back sorted by the primary
        // sort key, one row per number.
        final String SELECTION = Data.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE + "'";
        final String sortKey = SORT_KEY + " ASC";
        Cursor cursor = GlobalState.getContext().getContentResolver().query(Data.CONTENT_URI, PROJECTION, SELECTION,
                null, sortKey);
        long t = System.currentTimeMillis();
        return cursor;
    }


    public static void clearPreferences(String prefName) {
        Context ctx = GlobalState.getContext();
        SharedPreferences settings = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Removes every key in the named preferences file and commits synchronously.
        editor.clear().commit();
    }


}
