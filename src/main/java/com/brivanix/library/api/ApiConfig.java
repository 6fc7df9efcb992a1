package com.brivanix.library.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.AppVersionInfo;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.NetworkUtil;

/**
 * Where the app's REST API and XMPP server are, and the headers every API request carries.
 * <p>
 * The base URL is a setting: the system property "brivanix.api.url", else the default preference
 * "api_base_url", else this machine (http://127.0.0.1:8080); see getBaseUrl for the server switch. Requests use paths such as "/v7/now",
 * which resolveUrl puts behind the base URL. The client config (XMPP domain and hosts) is fetched
 * from the API at CONFIG_PATH and kept in the default preferences under "api_client_config", the
 * key that the settings screens' server switch removes. XMPP host and domain default to this
 * machine as well ("brivanix.xmpp.host" / "brivanix.xmpp.domain" override them). The sign-in
 * services' addresses (graph.qq.com, api.weibo.com) stay as given unless "brivanix.sns.url" or the
 * preference "sns_base_url" points them elsewhere (see resolveSnsUrl).
 */
public class ApiConfig {
    private static final String TAG = "ApiConfig";

    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080";
    public static final String DEFAULT_XMPP_HOST = "127.0.0.1";
    public static final String DEFAULT_DOMAIN = "localhost";
    public static final String CONFIG_PATH = "/v2/configs/client";

    private static final String PROP_BASE_URL = "brivanix.api.url";
    private static final String PROP_STAGING_URL = "brivanix.api.staging.url";
    private static final String PROP_XMPP_HOST = "brivanix.xmpp.host";
    private static final String PROP_DOMAIN = "brivanix.xmpp.domain";
    private static final String PROP_SNS_URL = "brivanix.sns.url";
    private static final String PREF_BASE_URL = "api_base_url";
    private static final String PREF_SNS_URL = "sns_base_url";
    private static final String PREF_CLIENT_CONFIG = "api_client_config";
    private static final String PREF_STAGING = "developer_staging";
    private static final String PREF_TOKEN = "api_token";
    private static final String PREF_USER_TAG = "api_user_tag";

    private static ApiConfig instance;

    private String token;
    private String userTag;
    private JSONObject clientConfig;
    private Thread loadingThread;

    public static synchronized ApiConfig getInstance() {
        if (instance == null) {
            instance = new ApiConfig();
        }
        return instance;
    }

    private ApiConfig() {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            token = prefs.getString(PREF_TOKEN, null);
            userTag = prefs.getString(PREF_USER_TAG, null);
        }
    }

    private SharedPreferences getPreferences() {
        Context context = GlobalState.getContext();
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void store(String key, String value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (value == null) {
                editor.remove(key);
            } else {
                editor.putString(key, value);
            }
            editor.commit();
        }
    }

    /**
     * With the settings' server switch on ("developer_staging"), "brivanix.api.staging.url" comes
     * first when it is set.
     */
    public String getBaseUrl() {
        SharedPreferences prefs = getPreferences();
        String url = null;
        if (prefs != null && prefs.getBoolean(PREF_STAGING, false)) {
            url = System.getProperty(PROP_STAGING_URL);
        }
        if (TextUtils.isEmpty(url)) {
            url = System.getProperty(PROP_BASE_URL);
        }
        if (TextUtils.isEmpty(url)) {
            url = prefs == null ? null : prefs.getString(PREF_BASE_URL, null);
        }
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_BASE_URL;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * A path such as "/v7/now" gets the base URL in front; a full URL is returned as it is.
     */
    public String resolveUrl(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return getBaseUrl() + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * An outside service's address: the system property, else the preference, else the fallback.
     */
    public String setting(String property, String preference, String fallback) {
        String value = System.getProperty(property);
        if (TextUtils.isEmpty(value)) {
            SharedPreferences prefs = getPreferences();
            value = prefs == null ? null : prefs.getString(preference, null);
        }
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    /**
     * A sign-in service's URL as it is, or with its scheme and host replaced by the setting's base
     * URL when one is set ("https://graph.qq.com/user/x" becomes "http://127.0.0.1:8080/user/x").
     */
    public String resolveSnsUrl(String url) {
        String base = setting(PROP_SNS_URL, PREF_SNS_URL, null);
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + url.substring(path);
    }

    public synchronized void setToken(String token) {
        this.token = token;
        store(PREF_TOKEN, token);
    }

    public synchronized void setUserTag(String userTag) {
        this.userTag = userTag;
        store(PREF_USER_TAG, userTag);
    }

    /**
     * Adds the token, user tag, device id, network and app version headers that are known.
     */
    public synchronized void addHeaders(Map<String, String> headers) {
        if (!TextUtils.isEmpty(token)) {
            headers.put(ApiKeys.HeaderNames.CK, token);
            headers.put(ApiKeys.HeaderNames.COOKIE, token);
        }
        if (!TextUtils.isEmpty(userTag)) {
            headers.put(ApiKeys.HeaderNames.USER_TAG, userTag);
        }
        Context context = GlobalState.getContext();
        if (context != null) {
            String devId = NetworkUtil.getDeviceIdentifier();
            if (!TextUtils.isEmpty(devId)) {
                headers.put(ApiKeys.HeaderNames.DEV_ID, devId);
            }
            headers.put(ApiKeys.HeaderNames.NETWORK, NetworkUtil.isWifiConnected() ? "wifi" : "mobile");
            headers.put(ApiKeys.HeaderNames.VRC, String.valueOf(AppVersionInfo.getVersionCode(context)));
            String channel = AppVersionInfo.getChannel(context);
            if (!TextUtils.isEmpty(channel)) {
                headers.put(ApiKeys.HeaderNames.CH, channel);
            }
        }
    }

    /**
     * Makes sure the client config is there: the one in memory, else the stored one, else it is
     * fetched (blocking) from the API. False when none can be had.
     */
    public boolean loadRemoteConfig() {
        synchronized (this) {
            SharedPreferences prefs = getPreferences();
            String stored = prefs == null ? null : prefs.getString(PREF_CLIENT_CONFIG, null);
            // The server switch removes the stored config; the one in memory goes with it.
            if (clientConfig != null && (prefs == null || !TextUtils.isEmpty(stored))) {
                return true;
            }
            clientConfig = null;
            if (!TextUtils.isEmpty(stored)) {
                try {
                    clientConfig = new JSONObject(stored);
                    return true;
                } catch (Exception e) {
                    store(PREF_CLIENT_CONFIG, null);
                }
            }
        }
        String body = fetch(resolveUrl(CONFIG_PATH));
        if (body == null) {
            return false;
        }
        try {
            JSONObject config = new JSONObject(body);
            synchronized (this) {
                clientConfig = config;
                store(PREF_CLIENT_CONFIG, body);
            }
            return true;
        } catch (Exception e) {
            DebugLog.warn(TAG, "bad client config: " + e.getMessage());
            return false;
        }
    }

    /**
     * Drops the config in hand and fetches it again on a thread of its own; one load at a time.
     */
    public synchronized void startLoadingConfig() {
        if (loadingThread != null && loadingThread.isAlive()) {
            return;
        }
        clientConfig = null;
        store(PREF_CLIENT_CONFIG, null);
        loadingThread = new Thread("ApiConfigLoader") {
            @Override
            public void run() {
                loadRemoteConfig();
            }
        };
        loadingThread.start();
    }

    private String fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            java.util.HashMap<String, String> headers = new java.util.HashMap<String, String>();
            addHeaders(headers);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            DebugLog.warn(TAG, "load client config failed: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The XMPP domain of a server key ("domains" of the client config), else the default domain.
     */
    public synchronized String getDomainOrDefault(String serverKey) {
        if (clientConfig != null && !TextUtils.isEmpty(serverKey)) {
            JSONObject domains = clientConfig.optJSONObject("domains");
            if (domains != null && !TextUtils.isEmpty(domains.optString(serverKey))) {
                return domains.optString(serverKey);
            }
        }
        String domain = System.getProperty(PROP_DOMAIN);
        if (TextUtils.isEmpty(domain) && clientConfig != null) {
            domain = clientConfig.optString("domain");
        }
        return TextUtils.isEmpty(domain) ? DEFAULT_DOMAIN : domain;
    }

    /**
     * The host that serves an XMPP domain ("xmpp" of the client config), else this machine.
     */
    public synchronized String getXmppHost(String domain) {
        String host = System.getProperty(PROP_XMPP_HOST);
        if (TextUtils.isEmpty(host) && clientConfig != null) {
            JSONObject hosts = clientConfig.optJSONObject("xmpp");
            host = hosts != null ? hosts.optString(domain == null ? "" : domain) : clientConfig.optString("xmpp");
        }
        return TextUtils.isEmpty(host) ? DEFAULT_XMPP_HOST : host;
    }
}
