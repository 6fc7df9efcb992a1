/*
 * Handles Sina Weibo and QQ logins through the Umeng social SDK and keeps one account per login
 * type, both in a shared map and as a JSON array in shared preferences. authorize starts the SDK
 * OAuth flow. AuthListener turns the returned bundle into a token and an absolute expiry time,
 * then starts a platform user-info task on the two-thread executor. That task stores the account
 * with putAccount and calls back. getValidAccount checks expiry for logout and both friend
 * requests. The friend tasks page through Weibo or BindingManager results and report through
 * SnsCallback from onPostExecute.
 */
package com.brivanix.zapya.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivanix.library.account.BindingManager;
import com.brivanix.library.api.ApiConfig;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.object.DmAccount;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.library.sns.UserProfile;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class SnsManager {
    private static final String LOG_TAG = "DmSns";
    /**
     * Preference key for the JSON array of every stored account: saveAccounts rewrites it whole,
     * loadAccounts reads it and logoutAll removes it.
     */
    private static final String ACCOUNTS_KEY = "authed_accounts";

    /**
     * Declared above INSTANCE so that, in static initialization order, it is already set when the
     * constructor passes it to getUMSocialService; reassigning it later does not change the
     * service already obtained.
     */
    public static String umengKey = "com.umeng.login";
    /**
     * Created eagerly when the class initializes, so the constructor, and therefore loadAccounts
     * and its PrefsManager call, runs on first use of the class.
     */
    private static SnsManager INSTANCE = new SnsManager();
    private UMSocialService socialService = null;
    /**
     * Concurrent because putAccount runs on executor threads while logout, getValidAccount and
     * saveAccounts run on the caller's thread; a later login of the same type replaces the earlier
     * entry.
     */
    private Map<Integer, ThirdPartyAccount> accountsByType = new ConcurrentHashMap<Integer, ThirdPartyAccount>();

    /**
     * Shared by the user-info and friend tasks through executeOnExecutor, so at most two run at
     * once and the rest wait in its queue.
     */
    ScheduledExecutorService executor = null;


    private SnsManager() {
        executor = Executors
                .newScheduledThreadPool(2);

        socialService = UMServiceFactory
                .getUMSocialService(umengKey);

        // loadAccounts only puts entries and never clears the map, so a later reload merges stored
        // accounts over what is already held.
        loadAccounts();
    }

    public static SnsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called at app start, once PrefsManager is up: reads the stored accounts again, since the
     * eager instance may have been created before preferences could be read.
     */
    public static void startAdvertiseCopy() {
        // Entries held in memory but missing from preferences survive this call, because
        // loadAccounts never removes anything.
        INSTANCE.loadAccounts();
    }


    public UMSocialService getSocialService() {
        return socialService;
    }

    /**
     * The media type picks which SSO handler goes into the shared SDK config before doOauthVerify;
     * other media keep whatever handler was set last. The result arrives later through
     * AuthListener, and only exceptions thrown during setup are reported here, as onError2(1,
     * ERROR_SSO, message).
     */
    public void authorize(Activity activity, int mediaType, SnsCallback callback) {
        try {

            SHARE_MEDIA media = ShareUtils.typeToMedia(mediaType);

            if (media == SHARE_MEDIA.SINA) {
                // The config is shared by every call, so the handler set by the most recent
                // authorize or LoginTask is the one in effect.
                socialService.getConfig().setSsoHandler(new SinaSsoHandler());
            } else if (media == SHARE_MEDIA.QQ) {
                String appId = "YOUR_QQ_APP_ID";
                String appKey = "YOUR_QQ_APP_KEY";

                UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appId,
                        appKey);
                // The QQ handler is both added to the SDK and set as the SSO handler; both steps
                // come before doOauthVerify.
                qqSsoHandler.addToSocialSDK();
                socialService.getConfig().setSsoHandler(qqSsoHandler);
            }

            DebugLog.debug(LOG_TAG, "do login by umeng social sdk");

            // Each call gets its own AuthListener, which carries this callback through to the
            // user-info task.
            socialService.doOauthVerify(activity, media, new AuthListener(activity, socialService, callback));

        } catch (Exception e) {
            DebugLog.errorWithException(LOG_TAG, "", e);
            callback.onError2(1, SnsCallback.ERROR_SSO, e.getMessage());
        }
    }


    /**
     * expiresIn holds an absolute expiry in epoch milliseconds, not a duration, so a negative
     * difference means the token is still live. Example: a token issued at 1,000,000 with 7200 s
     * lifetime stores 8,200,000, so at 5,000,000 the difference is negative and the account is
     * returned.
     */
    public ThirdPartyAccount getValidAccount(Context context, int type) {
        ThirdPartyAccount account = accountsByType.get(type);
        if (account != null) {
            if (System.currentTimeMillis() - account.expiresIn < 0) {
                return account;
            }
            // For an expired token only the SDK authorization is deleted; the map entry and stored
            // JSON stay, so every later call for this type ends up here again.
            SHARE_MEDIA media = ShareUtils.typeToMedia(type);
            socialService.deleteOauth(context, media, new DeleteOauthListener());

            DebugLog.debug(LOG_TAG, "access token expired");

            return null;
        } else {
            return null;
        }
    }

    public void logout(Context context, int accountType) {
        // Only a still-valid account is logged out; for an expired one getValidAccount has already
        // asked the SDK to delete its authorization, and the stored entry is left in place.
        ThirdPartyAccount account = getValidAccount(context, accountType);

        if (account != null) {
            // Removed and persisted before the SDK call, so the account is gone locally whatever
            // the SDK reports; login types other than 2 and 7 are removed only locally.
            accountsByType.remove(account.loginType);
            saveAccounts();

            // login type 2 is Sina Weibo, 7 is QQ
            if (account.loginType == 2) {
                socialService.deleteOauth(context, SHARE_MEDIA.SINA, new DeleteOauthListener());
            } else if (account.loginType == 7) {
                socialService.deleteOauth(context, SHARE_MEDIA.QQ, new DeleteOauthListener());
            }
        }
    }

    public void logoutAll(Context context) {
        // The map is cleared first; a failure while editing preferences is swallowed, and both SDK
        // deletions still run.
        accountsByType.clear();
        try {
            SharedPreferences preferences = PrefsManager.getInstance()
                    .getPreferences();
            SharedPreferences.Editor ed = preferences.edit();
            ed.remove(ACCOUNTS_KEY);
            ed.commit();
        } catch (Exception e) {

        }
        socialService.deleteOauth(context, SHARE_MEDIA.SINA, new DeleteOauthListener());
        socialService.deleteOauth(context, SHARE_MEDIA.QQ, new DeleteOauthListener());
    }

    public void requestFriends(Activity activity, int type, int nextCursor,
                             SnsCallback callback) {
        // With no valid account, or with a type other than 2, the callback is never called.
        ThirdPartyAccount account = getValidAccount(activity, type);
        if (account != null) {
            // only Sina Weibo (login type 2) is supported
            if (account.loginType == 2) {
                // nextCursor is passed in as the Weibo cursor for this page; the next value to use
                // comes back through onFriendsLoaded.
                new WeiboFriendsTask(account, nextCursor, callback)
                        .executeOnExecutor(executor);
            } else {
                DebugLog.debug(LOG_TAG, "don't support type: " + account.loginType);
            }
        }
    }

    /**
     * Unlike requestFriends, any login type is passed on; BindingManager receives the type. With no
     * valid account, the callback is never called.
     */
    public void fetchDmFriends(Activity activity, int type, int cursor,
                               SnsCallback callback) {
        ThirdPartyAccount account = getValidAccount(activity, type);
        if (account != null) {
            new DmFriendsTask(account, cursor, callback).executeOnExecutor(executor);
        }
    }

    private void putAccount(ThirdPartyAccount account) {
        // Replaces any account of the same login type, then rewrites the whole stored array.
        accountsByType.put(account.loginType, account);

        this.saveAccounts();
    }

    /**
     * Serializes every account in the map on each call and commits synchronously, which blocks the
     * calling thread; callers include executor threads and the caller of logout. Any exception is
     * swallowed, leaving the previous stored value in place.
     */
    private void saveAccounts() {
        try {
            JSONArray accounts = new JSONArray();
            Iterator<ThirdPartyAccount> accountIterator = accountsByType
                    .values().iterator();
            while (accountIterator.hasNext()) {
                ThirdPartyAccount account = accountIterator.next();
                accounts.put(ThirdPartyAccount.toJson(account));
            }
            SharedPreferences preferences = PrefsManager.getInstance()
                    .getPreferences();
            SharedPreferences.Editor ed = preferences.edit();
            ed.putString(ACCOUNTS_KEY, accounts.toString());
            ed.commit();
        } catch (Exception e) {

        }
    }

    /**
     * A missing or unparsable stored value ends up in the empty catch and leaves the map as it
     * was; if one entry fails partway through, the entries already put stay.
     */
    private void loadAccounts() {
        SharedPreferences preferences = PrefsManager.getInstance()
                .getPreferences();
        String saved = preferences.getString(ACCOUNTS_KEY, "");
        try {
            JSONArray accounts = new JSONArray(saved);
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject accountJson = accounts.getJSONObject(i);
                ThirdPartyAccount account = ThirdPartyAccount.fromJson(accountJson);
                accountsByType.put(account.loginType, account);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each call builds a new client with a thread-safe pool: http on port 80 and https on 443 with
     * the default socket factories, HTTP/1.1, and Expect-Continue turned off. If setup throws, it
     * returns null, and the caller's generic catch then reports the resulting exception as an
     * error.
     */
    private static AbstractHttpClient createHttpClient() {
        try {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // http scheme
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));

            // https scheme
            SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", factory, 443));

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // 15000 ms, that is 15 seconds, for both connecting and waiting on a socket read.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            HttpProtocolParams.setUseExpectContinue(params, false);
            // Up to 32 pooled connections per host route and 64 across all routes.
            ConnPerRouteBean perRoute = new ConnPerRouteBean(32);
            ConnManagerParams.setMaxConnectionsPerRoute(params, perRoute);
            ConnManagerParams.setMaxTotalConnections(params, 64);

            ClientConnectionManager connManager = new ThreadSafeClientConnManager(
                    params, schemeRegistry);

            return new DefaultHttpClient(connManager, params);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only logs completion; the status and entity from the SDK are ignored, so a failed deletion
     * goes unnoticed here.
     */
    private class DeleteOauthListener implements SocializeListeners.SocializeClientListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(int status, SocializeEntity entity) {
            DebugLog.debug(LOG_TAG, "delete Oauth");
        }
    }

    /**
     * Turns a finished SDK OAuth into a user-info request. The platform's profile must be fetched
     * successfully before the account is stored and onComplete is called.
     */
    private class AuthListener implements SocializeListeners.UMAuthListener {

        private Activity activity;
        private SnsCallback callback;
        private UMSocialService socialService;

        public AuthListener(Activity activity, UMSocialService service, SnsCallback callback) {
            this.callback = callback;
            socialService = service;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * Platforms other than QQ and Sina fall through both branches, and the callback is never
         * called.
         */
        @Override
        public void onComplete(Bundle value, SHARE_MEDIA platform) {
            if (platform == SHARE_MEDIA.QQ) {
                // QQ results may carry the user id as openid or as uid; openid is preferred.
                String openId = value.getString("openid");

                if (openId == null) {
                    openId = value.getString("uid");
                }

                String accessToken = value.getString("access_token");
                // Bundle.getLong returns 0 when the value is missing or stored as a string, so a
                // non-positive result falls back to parsing the string form. Example: "7776000"
                // yields 7,776,000 s, or 7,776,000,000 ms added to the current time.
                long expiresInInSecond = value.getLong("expires_in");
                long expiresInInMillis;
                if (expiresInInSecond <= 0) {
                    expiresInInSecond = Long.valueOf(value.getString("expires_in"));
                }
                expiresInInMillis = expiresInInSecond * 1000;
                long tokenExpiredTime = System.currentTimeMillis()
                        + expiresInInMillis;

                DebugLog.debug(LOG_TAG, "getUserInfo by dm");

                // The user-info request runs on the shared executor; the account is stored only if
                // that request succeeds.
                new QqUserInfoTask(openId, accessToken,
                        tokenExpiredTime, callback)
                        .executeOnExecutor(
                                executor);

            } else if (platform == SHARE_MEDIA.SINA) {
                String openId = value.getString("uid");
                // Sina results may carry the token as access_key or as access_token; access_key is
                // preferred.
                String accessToken = value.getString("access_key");

                if (accessToken == null) {
                    accessToken = value.getString("access_token");
                }

                long expiresInInSecond = value.getLong("expires_in");
                long expiresInInMillis;
                if (expiresInInSecond <= 0) {
                    expiresInInSecond = Long.valueOf(value.getString("expires_in"));
                }
                expiresInInMillis = expiresInInSecond * 1000;
                long tokenExpiredTime = System.currentTimeMillis()
                        + expiresInInMillis;

                DebugLog.debug(LOG_TAG, "getUserInfo by dm");

                new SinaUserInfoTask(openId, accessToken,
                        tokenExpiredTime, callback)
                        .executeOnExecutor(executor);
            }
        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA platform) {
            // SDK errors are reported with type 1 and error code 0, with only the exception
            // message to tell them apart.
            callback.onError2(1, 0, e.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            DebugLog.debug(LOG_TAG, "Login canceled. " + ShareUtils.mediaToType(platform));
            // Passes CANCELED (1) as the type.
            callback.onCancel2(SnsCallback.CANCELED);
        }
    }

    /**
     * Does the same setup and doOauthVerify as authorize, but inside doInBackground, so they run
     * on whichever executor thread the task is started on rather than on the caller's thread.
     */
    class LoginTask extends AsyncTask<Void, Void, Void> {
        private SnsCallback callback;
        private Activity activity;
        private int mediaType;

        public LoginTask(Activity activity, int mediaType, SnsCallback callback) {
            this.callback = callback;
            this.activity = activity;
            this.mediaType = mediaType;
        }

        @Override
        protected Void doInBackground(Void... c) {
            try {
                SHARE_MEDIA media = ShareUtils.typeToMedia(mediaType);

                if (media == SHARE_MEDIA.SINA) {
                    socialService.getConfig().setSsoHandler(new SinaSsoHandler());
                } else if (media == SHARE_MEDIA.QQ) {
                    String appId = "YOUR_QQ_APP_ID";
                    String appKey = "YOUR_QQ_APP_KEY";

                    UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appId,
                            appKey);
                    qqSsoHandler.addToSocialSDK();
                    socialService.getConfig().setSsoHandler(qqSsoHandler);
                }

                DebugLog.debug(LOG_TAG, "do login by umeng social sdk");

                socialService.doOauthVerify(activity, media, new AuthListener(activity, socialService, callback));

            } catch (Exception e) {
                DebugLog.errorWithException(LOG_TAG, "", e);
                callback.onError2(1, SnsCallback.ERROR_SSO, e.getMessage());
            }
            return null;
        }
    }

    /**
     * Template for the login follow-up: subclasses override fetchAccount to query the platform,
     * and runTask stores and reports the result.
     */
    class UserInfoTask extends AsyncTask<Void, Void, Void> {
        protected int type;
        protected String uid;
        protected String token;
        protected long expiresAt;
        protected SnsCallback callback;
        protected ThirdPartyAccount account;
        protected DmAccount dmAccount;
        protected int errorCode;
        protected String errorMessage;

        public UserInfoTask(int type, String uid, String token,
                            long expiresAt, SnsCallback callback) {
            this.uid = uid;
            this.token = token;
            this.expiresAt = expiresAt;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... v) {
            return runTask(v);
        }

        /**
         * The base version yields null, so a plain UserInfoTask always reports onComplete(null)
         * and stores nothing.
         */
        protected ThirdPartyAccount fetchAccount() {
            return null;
        }

        /**
         * Runs on an executor thread, so onComplete is called off the main thread. On failure account
         * stays null, onComplete receives null, and errorCode and errorMessage are not passed to the
         * callback.
         */
        protected Void runTask(Void... v) {
            ThirdPartyAccount a = fetchAccount();
            if (a != null) {
                account = a;
            }

            if (account != null) {
                // Stored and persisted before the callback, so code in onComplete already finds
                // the account through getValidAccount.
                putAccount(account);
            }
            callback.onComplete(account);
            return null;
        }
    }

    class SinaUserInfoTask extends UserInfoTask {

        public SinaUserInfoTask(String uid, String token,
                                long expiresAt, SnsCallback callback) {
            super(2, uid, token, expiresAt,
                    callback);
        }

        @Override
        protected ThirdPartyAccount fetchAccount() {
            try {
                AbstractHttpClient httpClient = createHttpClient();

                String url = String
                        .format("https://api.weibo.com/2/users/show.json?access_token=%1$s&uid=%2$s",
                                token, uid);
                HttpGet get = new HttpGet(ApiConfig.getInstance().resolveSnsUrl(url));
                HttpResponse response = httpClient.execute(get);
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                BufferedReader streamReader = new BufferedReader(
                        new InputStreamReader(inputStream, "UTF-8"));
                String result = "";
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    result += inputStr;

                JSONObject jsonResponse = new JSONObject(result);

                // Weibo reports failures with an "error" key in the body; its error_code and text
                // become errorCode and errorMessage.
                if (jsonResponse.has("error")) {
                    errorCode = jsonResponse.optInt("error_code");
                    errorMessage = jsonResponse.optString("error");
                    return null;
                } else {
                    ThirdPartyAccount account = new ThirdPartyAccount();
                    account.nickname = jsonResponse.optString("screen_name");
                    // avatar_large is preferred; profile_image_url is used only when that is
                    // missing or empty.
                    account.avatarUrl = jsonResponse.optString("avatar_large");
                    if (TextUtils.isEmpty(account.avatarUrl)) {
                        account.avatarUrl = jsonResponse
                                .optString("profile_image_url");
                    }
                    account.expiresIn = expiresAt;
                    // gender: 1 male, 0 female
                    account.gender = 1;

                    String gender = jsonResponse.optString("gender");
                    if (gender.equals("f"))
                        account.gender = 0;

                    account.openId = uid;
                    account.accessToken = token;
                    // Stamped with login type 2 so putAccount files it under the Sina key that
                    // logout and requestFriends check.
                    account.loginType = 2;
                    errorCode = 0;
                    return account;
                }
            } catch (IOException e) {
                DebugLog.errorWithException(LOG_TAG, "", e);

                errorCode = SnsCallback.ERROR_NETWORK;
                errorMessage = e.getMessage();
            } catch (Exception e) {
                DebugLog.errorWithException(LOG_TAG, "", e);

                errorCode = SnsCallback.ERROR_NETWORK;
                errorMessage = e.getMessage();
            }
            return null;
        }
    }

    class QqUserInfoTask extends UserInfoTask {

        public QqUserInfoTask(String uid, String token,
                              long expiresAt, SnsCallback callback) {
            super(7, uid, token, expiresAt, callback);
        }


        @Override
        protected ThirdPartyAccount fetchAccount() {
            try {
                AbstractHttpClient httpClient = createHttpClient();

                String url = String
                        .format("https://graph.qq.com/user/get_user_info?oauth_consumer_key=%1$s&access_token=%2$s&openid=%3$s&format=json",
                                "YOUR_QQ_APP_ID", token, uid);

                HttpGet get = new HttpGet(ApiConfig.getInstance().resolveSnsUrl(url));
                HttpResponse response = httpClient.execute(get);
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                BufferedReader streamReader = new BufferedReader(
                        new InputStreamReader(inputStream, "UTF-8"));
                String result = "";
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    result += inputStr;

                JSONObject jsonResponse = new JSONObject(result);

                int ret = jsonResponse.optInt("ret");

                if (ret < 0) {
                    errorMessage = jsonResponse.optString("msg");
                    // QQ API failures get the local ERROR_QQ_API code, and QQ's own ret value is
                    // not passed on.
                    errorCode = SnsCallback.ERROR_QQ_API;
                    return null;
                } else {
                    ThirdPartyAccount account = new ThirdPartyAccount();
                    account.nickname = jsonResponse.optString("nickname");
                    // figureurl_qq_2 is preferred; figureurl_qq_1 is used only when that is
                    // missing or empty.
                    account.avatarUrl = jsonResponse
                            .optString("figureurl_qq_2");
                    if (TextUtils.isEmpty(account.avatarUrl)) {
                        account.avatarUrl = jsonResponse
                                .optString("figureurl_qq_1");
                    }
                    account.expiresIn = expiresAt;
                    // gender: 1 male, 0 female
                    account.gender = 1;

                    String gender = jsonResponse.optString("gender");
                    // Gender is 0 only on an exact match with that string; anything else,
                    // including a missing field, stays 1.
                    if (gender.equals("女"))
                        account.gender = 0;

                    account.openId = uid;
                    account.accessToken = token;
                    // Stamped with login type 7, the QQ key used by logout.
                    account.loginType = 7;
                    return account;
                }
            } catch (IOException e) {
                DebugLog.errorWithException(LOG_TAG, "", e);
                errorCode = SnsCallback.ERROR_NETWORK;
                errorMessage = e.getMessage();
            } catch (Exception e) {
                errorCode = SnsCallback.ERROR_UNKNOWN;
                errorMessage = e.getMessage();
                DebugLog.errorWithException(LOG_TAG, "", e);
            }
            return null;
        }
    }

    /**
     * Loads one page of up to 20 Weibo friends starting at cursor, then reports on the main thread
     * through onPostExecute.
     */
    class WeiboFriendsTask extends
            AsyncTask<Void, Void, Boolean> {

        private ThirdPartyAccount account;
        private int cursor;
        protected List<UserProfile> users;
        private int nextCursor = 0;
        protected SnsCallback callback;


        protected int errorCode;
        protected String errorMessage;

        public WeiboFriendsTask(ThirdPartyAccount account,
                                int nextCursor, SnsCallback callback) {
            this.account = account;
            this.cursor = nextCursor;
            this.callback = callback;
            this.users = new ArrayList<UserProfile>();
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            return fetchPage(v);
        }

        protected Boolean fetchPage(Void... v) {
            HttpClient httpClient = null;
            try {
                // Unlike the user-info tasks, this builds its own client and releases it in the
                // finally block, so each page uses a fresh connection manager.
                httpClient = new DefaultHttpClient();
                SSLSocketFactory sslSocketFactory = SSLSocketFactory
                        .getSocketFactory();
                Scheme sch = new Scheme("https", sslSocketFactory, 443);
                httpClient.getConnectionManager().getSchemeRegistry()
                        .register(sch);
                String url = String
                        .format("https://api.weibo.com/2/friendships/friends.json?access_token=%1$s&uid=%2$s&cursor=%3$s&count=20",
                                account.accessToken, account.openId, cursor);
                HttpGet get = new HttpGet(ApiConfig.getInstance().resolveSnsUrl(url));
                HttpResponse response = httpClient.execute(get);
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                BufferedReader streamReader = new BufferedReader(
                        new InputStreamReader(inputStream, "UTF-8"));
                String result = "";
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    result += inputStr;

                JSONObject jsonResponse = new JSONObject(result);


                if (jsonResponse.has("error")) {
                    errorCode = jsonResponse.optInt("error_code");
                    errorMessage = jsonResponse.optString("error");
                    return false;
                } else {
                    // If "users" is absent, the null array makes the loop throw, which is caught
                    // and reported as ERROR_UNKNOWN.
                    JSONArray jsonFriends = jsonResponse.optJSONArray("users");

                    for (int i = 0; i < jsonFriends.length(); i++) {
                        JSONObject jsonFriend = jsonFriends.optJSONObject(i);
                        if (jsonFriend != null) {
                            UserProfile friend = ShareUtils.parseSinaUser(jsonFriend);
                            users.add(friend);
                        }
                    }

                    errorCode = 0;

                    // A nextCursor of -1 tells the caller there is no further page. It is forced
                    // to -1 when next_cursor is missing or the page is empty; for example, 20
                    // users with next_cursor 20 give 20, but 0 users give -1 whatever the server
                    // says.
                    if (jsonResponse.has("next_cursor")) {
                        nextCursor = jsonResponse.optInt("next_cursor");
                    } else {
                        nextCursor = -1;
                    }

                    if (users.size() == 0) {
                        nextCursor = -1;
                    }

                    return true;
                }
            } catch (IOException e) {
                DebugLog.errorWithException(LOG_TAG, "", e);
                errorCode = SnsCallback.ERROR_NETWORK;
                errorMessage = e.getMessage();
            } catch (Exception e) {
                errorCode = SnsCallback.ERROR_UNKNOWN;
                errorMessage = e.getMessage();
                DebugLog.errorWithException(LOG_TAG, "", e);
            } finally {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return false;
        }

        public void onResult(Boolean result) {
            if (result) {
                callback.onFriendsLoaded(account, nextCursor, users);
            } else {
                // Failures use type ERROR_AUTH (2); errorCode is either Weibo's own error_code or
                // one of the negative local codes.
                callback.onError2(SnsCallback.ERROR_AUTH, errorCode,
                        errorMessage);
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            onResult(result);
        }
    }

    /**
     * Loads one page of friends from BindingManager for the account's login type and openId, using
     * cursor as a plain offset with PAGE_SIZE rows per request.
     */
    class DmFriendsTask extends
            AsyncTask<Void, Void, Boolean> {

        private static final int PAGE_SIZE = 50;
        private ThirdPartyAccount account;
        private int cursor;
        protected List<UserProfile> users;
        private int nextCursor = 0;
        protected SnsCallback callback;


        protected int errorCode;
        protected String errorMessage;

        public DmFriendsTask(ThirdPartyAccount account,
                             int nextCursor, SnsCallback callback) {
            this.account = account;
            this.cursor = nextCursor;
            this.callback = callback;
            this.users = new ArrayList<UserProfile>();
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            return fetchPage(v);
        }

        protected Boolean fetchPage(Void... v) {
            try {
                BindingManager bm = BindingManager.getInstance();
                JSONArray jsonFriends = bm.getBindings(account.loginType, PAGE_SIZE, cursor, account.openId);
                if (jsonFriends != null) {
                    for (int i = 0; i < jsonFriends.length(); i++) {
                        JSONObject jsonFriend = jsonFriends.optJSONObject(i);

                        // Only users with both a non-empty zone and a non-empty snsId are kept;
                        // the rest are dropped from this page.
                        UserProfile user = ShareUtils.parseTaggedFriend(jsonFriend);
                        if (!TextUtils.isEmpty(user.zone)) {
                            if (!TextUtils.isEmpty(user.snsId)) {
                                users.add(user);
                            }
                        }
                    }

                    // Paging counts the raw rows returned, before filtering. Example: cursor 100
                    // with 50 rows gives 150 even if some were dropped, while 37 rows give -1
                    // because a short page is treated as the last one.
                    if (jsonFriends.length() < PAGE_SIZE) {
                        nextCursor = -1;
                    } else {
                        nextCursor = cursor + jsonFriends.length();
                    }
                } else {
                    // A null result from BindingManager still counts as success, with an empty
                    // list and no further page.
                    nextCursor = -1;
                }


                return true;
            } catch (Exception e) {
                errorCode = SnsCallback.ERROR_UNKNOWN;
                errorMessage = e.getMessage();
                DebugLog.errorWithException(LOG_TAG, "", e);
            }

            return false;
        }

        public void onResult(Boolean result) {
            if (result) {
                DebugLog.debug(LOG_TAG, "nc=" + nextCursor + ", fs=" + users.size());
                // Success arrives at onFriendsPageLoaded, not the onFriendsLoaded used by the
                // Weibo task.
                callback.onFriendsPageLoaded(account, nextCursor, users);
            } else {
                callback.onError2(SnsCallback.ERROR_AUTH, errorCode,
                        errorMessage);
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            onResult(result);
        }
    }

    /**
     * Every method is an empty default except onError2, which logs, so callers override only what
     * they need. Negative codes are local failures, CANCELED is the cancel type, and ERROR_AUTH is
     * the type used by the friend tasks; the auth path passes type 1.
     */
    public static class SnsCallback {
        public static final int RESULT_OK = 0;
        public static final int ERROR_UNKNOWN = -1;
        public static final int ERROR_SSO = -2;
        public static final int ERROR_NETWORK = -3;
        public static final int ERROR_TIMEOUT = -4;

        public static final int ERROR_QQ_API = -5;

        public static final int CANCELED = 1;

        public static final int ERROR_AUTH = 2;

        public void onComplete(ThirdPartyAccount accounts) {

        }

        public void onFriendsLoaded(ThirdPartyAccount account,
                                    int nextCursor, List<UserProfile> friends) {

        }

        public void onFriendsPageLoaded(ThirdPartyAccount account,
                                        int nexCursor, List<UserProfile> friends) {

        }

        public void onCancel2(int type) {

        }

        public void onError2(int type, int errorCode,
                             String errorMessage) {
            DebugLog.error(LOG_TAG, "sns error: " + type + ", " + errorCode + ", " + errorMessage);
        }

    }

    /**
     * Extends the HttpClient SSL factory but builds its sockets from its own TLS context instead
     * of the parent's.
     */
    final static class TrustingSocketFactory extends
            org.apache.http.conn.ssl.SSLSocketFactory {
        /**
         * Field initializers run before the constructor body, so the NoSuchAlgorithmException that
         * getInstance may throw is covered by the constructor's throws clause.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TrustingSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Null key managers, trust managers and random source make the context use the
            // platform's installed defaults.
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            Socket s = sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
            // Hostname checking uses the verifier inherited from the parent factory and throws on
            // a mismatch; only sockets layered over an existing socket get this check here.
            getHostnameVerifier().verify(host, (SSLSocket) s);
            return s;
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
