/*
 * Process-wide singleton over the app's default SharedPreferences, obtained from GlobalState's
 * context, with typed getters and setters for named keys. Every setter puts into one shared editor
 * and commits at once, so each write is persisted before the setter returns. Some keys are global,
 * while others go through getKey, which appends the current user id so each account keeps its own
 * value. Getters supply their own defaults, which differ key by key, and the signal password is
 * stored encrypted by AesCipher.
 */
package com.brivanix.library.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.AesCipher;

public class PrefsManager {
    /**
     * Changing any of these strings would orphan values already saved under the old key.
     */
    private static final String BOOT_VERSION = "dm_boot_version";
    private static final String SIGNAL_PASSWORD = "signal_password";
    private static final String LOGINED = "Logined";
    private static final String LOGIN_FLAG = "LoginFalg";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PrefsManager instance;

    /**
     * Synchronized so concurrent first calls create a single instance; GlobalState's context must
     * be available by then.
     */
    public static synchronized PrefsManager getInstance() {
        if (instance == null)
            instance = new PrefsManager(GlobalState.getContext());
        return instance;
    }

    private SharedPreferences prefs;
    /**
     * Obtained once in init and reused by every setter; each setter commits right after its put,
     * so no change waits for a later call.
     */
    private SharedPreferences.Editor editor;
    /**
     * Set by init. The constructor already calls init, so the guards in getPreferences,
     * isEnableBeepSound and isEnableVibrate only re-run init if this is false.
     */
    private boolean initialized;
    public static final String USE_PASSWORD = "dm_use_password";
    public static final String IGNORE_UPGRADE_VERSION_CODE = "dm_ignore_upgrade_version_code";
    public static final String FEEDBACK_BADGE_SHOW = "dm_feedbackbadge_show";
    public static final String FEEDBACK_BADGE_OLD = "dm_feedbackbadge_old";
    public static final String FEEDBACK_BADGE_NEW = "dm_feedbackbadge_new";
    public static final String FEEDBACK_NOTIFICATION_SHOW = "dm_feedback_notification_is_show";
    public static final String UPDATE_APK_TIME = "dm_update_apk_time";
    public static final String LAST_MATCH_WISH = "last_match_wish";
    public static final String LOCAL_IMEI = "localImei";
    public static final String FIRST_USE_GROUP_CHAT = "dm_first_use_group_chat";
    public static final String GROUP_CHAT_RULE_TITLE = "dm_group_chat_rule_title";
    public static final String GROUP_CHAT_RULE_CONTENT = "dm_group_chat_rule_content";
    public static final String GROUP_CHAT_RULE_VERSION = "dm_group_chat_rule_version";
    public static final String STEAL_FIRST = "dm_steal_first";
    public static final String HAVE_NOTICE_UPGRADE_TASK = "have_notic_upgrade_task";
    public static final String DOWNLOADED_NANA_PATH = "downloaded_new_nana_path";
    public static final String BADGE_NEW_FANS = "dm_badge_new_fans";
    public static final String BADGE_NEW_HEART = "dm_badge_new_heart";
    public static final String BADGE_NEW_FEED = "dm_badge_new_feed";
    public static final String BADGE_NEW_FEED_SQUARE = "dm_badge_new_feed_square";
    public static final String VERSION_BADGE_SHOW = "dm_versionbadge_show";
    /**
     * String values for string-typed keys; getDefaultViewmode and getDefaultSort fall back to
     * VALUE_ZERO.
     */
    public static final String VALUE_ZERO = "0";
    public static final String VALUE_ONE = "1";
    public static final String VALUE_TWO = "2";
    public static final String PREF_HOST_SET = "dm_pref_host_set";
    public static final String PREF_WIFI_SET = "dm_pref_wifi_set";
    public static final String PREF_WIFI_SET_DIALOG = "dm_pref_wifi_set_dialog";
    public static final String PREF_ENABLE_BEEP_SOUND = "dm_pref_enable_beep_sound";
    public static final String PREF_DISPLAY_GUIDE = "dm_pref_display_guide";
    public static final String PREF_MAIN_PAGE_GUIDE = "dm_pref_main_page_guide";
    public static final String PREF_NEWUSER_INVITE = "dm_pref_newuser_invite";
    public static final String DEFAULT_VIEWMODE = "dm_default_viewmode";
    public static final String DEFAULT_SORT = "dm_default_sort";
    public static final String DEFAULT_SENSITIVITY = "dm_default_sensitivity";
    public static final String DEFAULT_DISK = "dm_default_disk";

    /**
     * Notification switches read by the isNews*Notify getters, each defaulting to true when unset.
     */
    public static final String NEWS_HEART_NOTIFY = "dm_news_heart_notify";
    public static final String NEWS_FANS_NOTIFY = "dm_news_fans_notify";
    public static final String NEWS_GAIN_NOTIFY = "dm_news_gain_notify";
    public static final String NEWS_RECM_NOTIFY = "dm_news_recm_notify";
    public static final String NEWS_TOCAO_NOTIFY = "dm_news_tocao_notify";

    public static final String PREF_CHECK_UPDATE = "dm_pref_check_update";
    public static final String PREF_AUTO_WIFI_SCAN = "dm_pref_auto_wifi_scan";
    public static final String PREF_ENABLE_VIBRATE = "dm_pref_enable_vibrate";
    public static final String PREF_AUTO_DISCONNECT = "dm_pref_enable_auto_disconnect";
    public static final String PREF_RECEIVE_FILES_CONFIRM = "dm_pref_receive_files_confirm";
    public static final String NEED_CHECK_VERSION = "isNeedCheckVersion";
    public static final String ASK_INVITE_BUTTON_TIPS = "dm_ask_invitebutton_showtips";
    public static final String ABOLISH_VERSION_CHECK = "dm_abolish_version_check";
    public static final String LOGIN_NUMBER = "dm_login_number";

    public static final String LAST_SERVER_TIME = "lastServerTime";
    public static final String SET_SSID_SETUP = "dm_set_ssid_setup";
    public static final String MES_FILTER = "dm_mes_fileter";
    public static final String SNS_SHARE = "dm_sns_share";

    /**
     * Private so instances come only from getInstance; init runs here, so prefs and editor are set
     * before any other method.
     */
    private PrefsManager(Context context) {
        init(context);
    }

    /**
     * Returns the same object as getSharedPreferences, but first runs init if it has not run.
     */
    public SharedPreferences getPreferences() {
        if (!initialized) {
            init(GlobalState.getContext());
        }
        return prefs;
    }

    /**
     * Overwrites prefs and editor, so a repeated call replaces the shared editor; puts made on the
     * old editor and not yet committed are not carried over.
     */
    private void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        initialized = true;
    }

    /**
     * Generic setter for any key, with no per-user suffix; commit writes synchronously before
     * returning.
     */
    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Generic getters read the key as given, without getKey, and return the caller's default when
     * it is unset.
     */
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public boolean isNeedCheckVersion() {
        return prefs.getBoolean(NEED_CHECK_VERSION, false);
    }

    public void setNeedCheckVersion(boolean value) {
        editor.putBoolean(NEED_CHECK_VERSION, value);
        editor.commit();
    }

    public boolean isVersionBadgeShow() {
        return prefs.getBoolean(VERSION_BADGE_SHOW, false);
    }

    public void setVersionBadgeShow(boolean isShow) {
        editor.putBoolean(VERSION_BADGE_SHOW, isShow);
        editor.commit();
    }


    /**
     * Returns a boxed Boolean that is never null: false when the key is unset.
     */
    public Boolean isAbolishVersionCheck() {
        return prefs.getBoolean(ABOLISH_VERSION_CHECK, false) ? true : false;
    }

    public void setAbolishVersionCheck(boolean isCancelCheck) {
        editor.putBoolean(ABOLISH_VERSION_CHECK, isCancelCheck);
        editor.commit();
    }

    /**
     * Returns 0 when unset.
     */
    public long getIgnoreUpgradeVersionCode() {
        return prefs.getLong(IGNORE_UPGRADE_VERSION_CODE, 0);
    }

    public void setIgnoreUpgradeVersionCode(long value) {
        editor.putLong(IGNORE_UPGRADE_VERSION_CODE, value);
        editor.commit();
    }

    /**
     * Defaults to true, so the beep is on until turned off.
     */
    public boolean isEnableBeepSound() {
        if (!initialized) {
            init(GlobalState.getContext());
        }
        return prefs.getBoolean(PREF_ENABLE_BEEP_SOUND, true);
    }

    /**
     * Writes only when the value differs from what is stored: stored true with value false writes
     * false, stored false with value true writes true, and equal values cause no write. Calling
     * isEnableBeepSound first also ensures init has run before the editor is used.
     */
    public void setEnableBeepSound(boolean value) {
        if (isEnableBeepSound()) {
            if (!value) {
                editor.putBoolean(PREF_ENABLE_BEEP_SOUND, false);
                editor.commit();
            }
        } else if (value) {
            editor.putBoolean(PREF_ENABLE_BEEP_SOUND, true);
            editor.commit();
        }
    }

    public boolean isEnableVibrate() {
        if (!initialized) {
            init(GlobalState.getContext());
        }
        return prefs.getBoolean(PREF_ENABLE_VIBRATE, true);
    }

    public boolean isCheckUpdate() {
        return prefs.getBoolean(PREF_CHECK_UPDATE, true);
    }

    /**
     * Constant false; it reads no preference.
     */
    public boolean isDisabledFeature() {
        return false;
    }

    public int getLoginNumber() {
        return prefs.getInt(LOGIN_NUMBER, 0);
    }

    public void setLoginNumber(int num) {
        editor.putInt(LOGIN_NUMBER, num);
        editor.commit();
    }

    public boolean isWifiSetDialog() {
        return prefs.getBoolean(PREF_WIFI_SET_DIALOG, true);
    }

    public void setWifiSetDialog(boolean value) {
        editor.putBoolean(PREF_WIFI_SET_DIALOG, value);
        editor.commit();
    }

    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    public boolean isWifiSet() {
        return prefs.getBoolean(PREF_WIFI_SET, false);
    }

    public void setWifiSet(boolean value) {
        editor.putBoolean(PREF_WIFI_SET, value);
        editor.commit();
    }

    /**
     * LOGIN_FLAG, LOGINED and BOOT_VERSION are only read here; this class has no setter for them.
     */
    public boolean isLoginFlag() {
        return prefs.getBoolean(LOGIN_FLAG, false);
    }

    public boolean isLogined() {
        return prefs.getBoolean(LOGINED, false);
    }

    public int getBootVersion() {
        return prefs.getInt(BOOT_VERSION, 0);
    }

    public String getDefaultViewmode() {
        return prefs.getString(DEFAULT_VIEWMODE, VALUE_ZERO);
    }

    public String getDefaultSort() {
        return prefs.getString(DEFAULT_SORT, VALUE_ZERO);
    }

    /**
     * Stored and returned as a string, defaulting to 1250.
     */
    public String getDefaultSensitivity() {
        return prefs.getString(DEFAULT_SENSITIVITY, "1250");
    }

    public boolean isNewsHeartNotify() {
        return prefs.getBoolean(NEWS_HEART_NOTIFY, true);
    }

    public boolean isNewsGainNotify() {
        return prefs.getBoolean(NEWS_GAIN_NOTIFY, true);
    }

    public boolean isNewsFansNotify() {
        return prefs.getBoolean(NEWS_FANS_NOTIFY, true);
    }

    public boolean isNewsRecmNotify() {
        return prefs.getBoolean(NEWS_RECM_NOTIFY, true);
    }

    public boolean isNewsTocaoNotify() {
        return prefs.getBoolean(NEWS_TOCAO_NOTIFY, true);
    }

    public boolean isUsePassword() {
        return prefs.getBoolean(USE_PASSWORD, false);
    }

    public void setUsePassword(boolean is) {
        editor.putBoolean(USE_PASSWORD, is);
        editor.commit();
    }

    /**
     * Stored encrypted via AesCipher; getSignalPassword decrypts it.
     */
    public void setSignalPassword(String password) {
        // The Base64 text from AesCipher is what gets stored, not the plain password.
        String encrypt = AesCipher.encryptToBase64(password);
        editor.putString(SIGNAL_PASSWORD, encrypt);
        editor.commit();
    }

    /**
     * Reads the stored Base64 text, with an empty default when unset, and decrypts it with
     * AesCipher.
     */
    public String getSignalPassword() {
        String encrypt = prefs.getString(SIGNAL_PASSWORD, "");
        return AesCipher.decryptFromBase64(encrypt);
    }

    /**
     * Drops a password switch left on without a saved password: use-password follows whether a
     * signal password is stored.
     */
    public void restorePassword() {
        // setUsePassword commits, so the corrected switch is persisted at once.
        setUsePassword(!TextUtils.isEmpty(getSignalPassword()));
    }

    /**
     * Defaults to true until clearStealFirst stores false; nothing here sets it back to true.
     */
    public boolean isStealFirst() {
        return prefs.getBoolean(STEAL_FIRST, true);
    }

    public void clearStealFirst() {
        editor.putBoolean(STEAL_FIRST, false);
        editor.commit();
    }

    // Keys stored per user
    private String getKey(String key) {
        // Appends the current user id to the base key: with user id 42, dm_update_apk_time becomes
        // dm_update_apk_time42. A value saved while one account is signed in is not seen under
        // another.
        return key + AccountManager.getUserId();
    }

    /**
     * Per-user keys: this method and the setters and getters below, through resetCount, all pass
     * the base key through getKey.
     */
    public void setUpdateApkTime(long time) {
        String key = getKey(UPDATE_APK_TIME);
        editor.putLong(key, time);
        editor.commit();
    }

    public long getUpdateApkTime() {
        String key = getKey(UPDATE_APK_TIME);
        return prefs.getLong(key, 0);
    }

    public void setFeedbackBadgeShow(boolean value) {
        String key = getKey(FEEDBACK_BADGE_SHOW);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean isFeedbackBadgeShow() {
        String key = getKey(FEEDBACK_BADGE_SHOW);
        return prefs.getBoolean(key, false);
    }

    public void setFirstUseGroupChat(boolean value) {
        String key = getKey(FIRST_USE_GROUP_CHAT);
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Defaults to true for a user who has never had it set.
     */
    public boolean isFirstUseGroupChat() {
        String key = getKey(FIRST_USE_GROUP_CHAT);
        return prefs.getBoolean(key, true);
    }

    public void setGroupChatRuleTitle(String title) {
        String key = getKey(GROUP_CHAT_RULE_TITLE);
        editor.putString(key, title);
        editor.commit();
    }

    public String getGroupChatRuleTitle() {
        String key = getKey(GROUP_CHAT_RULE_TITLE);
        return prefs.getString(key, "");
    }

    public void setGroupChatRuleContent(String content) {
        String key = getKey(GROUP_CHAT_RULE_CONTENT);
        editor.putString(key, content);
        editor.commit();
    }

    public String getGroupChatRuleContent() {
        String key = getKey(GROUP_CHAT_RULE_CONTENT);
        return prefs.getString(key, "");
    }

    public void setGroupChatRuleVersion(int version) {
        String key = getKey(GROUP_CHAT_RULE_VERSION);
        editor.putInt(key, version);
        editor.commit();
    }

    public int getGroupChatRuleVersion() {
        String key = getKey(GROUP_CHAT_RULE_VERSION);
        return prefs.getInt(key, 0);
    }

    public void setFeedbackNotificationShow(boolean value) {
        String key = getKey(FEEDBACK_NOTIFICATION_SHOW);
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Defaults to true, unlike the feedback badge flag, which defaults to false.
     */
    public boolean isFeedbackNotificationShow() {
        String key = getKey(FEEDBACK_NOTIFICATION_SHOW);
        return prefs.getBoolean(key, true);
    }

    public void setFeedbackBadgeOld(int v) {
        String key = getKey(FEEDBACK_BADGE_OLD);
        editor.putInt(key, v);
        editor.commit();
    }

    public int getFeedbackBadgeOld() {
        String key = getKey(FEEDBACK_BADGE_OLD);
        return prefs.getInt(key, 0);
    }

    public void setFeedbackBadgeNew(int v) {
        String key = getKey(FEEDBACK_BADGE_NEW);
        editor.putInt(key, v);
        editor.commit();
    }

    public int getFeedbackBadgeNew() {
        String key = getKey(FEEDBACK_BADGE_NEW);
        return prefs.getInt(key, 0);
    }

    /**
     * Takes the base key and applies getKey itself, so callers must not pass a key that already
     * has the user id.
     */
    public int getCount(String key) {
        key = getKey(key);
        return prefs.getInt(key, 0);
    }

    /**
     * Read-modify-write: getCount applies getKey to the base key, and the key is then suffixed
     * again here for the write. With a stored 3 and num 2 the count becomes 5; a negative num
     * lowers it, and int overflow wraps.
     */
    public void addToCount(String key, int num) {
        int count = getCount(key);
        count += num;
        key = getKey(key);
        editor.putInt(key, count);
        editor.commit();
    }

    /**
     * Stores 0 rather than removing the key; getCount returns 0 either way.
     */
    public void resetCount(String key) {
        key = getKey(key);
        editor.putInt(key, 0);
        editor.commit();
    }

    /**
     * True unless the stored string is exactly 0: an unset key gives the default 1 and so true,
     * and any other value such as 2 also gives true.
     */
    public boolean isDefaultDisk() {
        return !prefs.getString(DEFAULT_DISK, "1").equals("0");
    }


}
