/*
 * General settings screen. onCreate loads the preference XML and sets the beep and vibrate
 * summaries from PrefsManager. It registers this activity as the change listener for four toggles
 * and as the click listener for the cache-clear and default-disk entries. onPreferenceChange
 * applies each change to sound, vibration or stored flags, then redraws the list. A default-disk
 * click goes to the base class, which opens a list chooser and feeds the chosen value back through
 * onPreferenceChange. onResume hides the default-disk entry when no disk is available; otherwise
 * it titles the storage category with free and total size.
 */
package com.brivanix.zapya.settings;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.text.format.Formatter;
import android.widget.ListView;

import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.preference.DmPreference;
import com.brivanix.zapya.ui.preference.DmPreferenceCategory;
import com.brivanix.zapya.util.MediaUtils;
import com.brivanix.zapya.util.SoundManager;
import com.brivanix.zapya.util.VibratorHelper;
import com.google.volley.toolbox.ClearCacheRequest;

public class DmNormalPreferenceActivity extends DmPreferenceBase implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final String TAG = DmNormalPreferenceActivity.class.getSimpleName();

    /**
     * Shared PrefsManager singleton, assigned in onCreate before any summary is read; the
     * auto-check and default-disk branches write through its SharedPreferences.
     */
    private PrefsManager setting = null;
    public static final String PREF_ONLINE = "ONLINE_NOTICE";
    public static final String PREF_RECEIVER_FILE = "RECEIVER_FILE_SURE";
    public static final String PREF_ENABLE_NICK_SSID = "ENABLE_NICK_SSID";
    public static final String PREF_MES = "MES_NEW";
    public static final String PREF_MES_FILTER = "MES_FILETER";
    /**
     * Stores the resource id of the chosen disk's summary string rather than an index, so onCreate
     * can pass the stored int straight to setSummary.
     */
    private static final String PREF_DISK_SUMM = "DISK_SUMM_NEW";
    /**
     * Package-visible so ClearCacheDoneRunnable can dismiss it; each cache clear replaces it with
     * a new dialog.
     */
    ProgressDialog mDialog = null;
    public static final String PREF_SNS_SHARE = "SNS_SHARE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dm_preference_layout);
        addPreferencesFromResource(R.xml.normalpreferences);

        setting = PrefsManager.getInstance();

        (findPreference("dm_pref_enable_beep_sound"))
                .setSummary(setting.isEnableBeepSound() ? R.string.dm_enable_on
                        : R.string.dm_enable_off);
        (findPreference("dm_pref_enable_vibrate"))
                .setSummary(!setting.isEnableVibrate() ? R.string.dm_enable_off : R.string.dm_enable_on);
        (findPreference("dm_pref_enable_beep_sound"))
                .setOnPreferenceChangeListener(this);
        (findPreference("dm_pref_enable_vibrate"))
                .setOnPreferenceChangeListener(this);
        (findPreference("dm_auto_check_set"))
                .setOnPreferenceChangeListener(this);
        (findPreference("dm_pref_wifi_set"))
                .setOnPreferenceChangeListener(this);
        // Cast to DmPreference because onResume calls setPosition on it.
        clearCache = (DmPreference) findPreference("dm_pref_clear_cache");
        clearCache.setOnPreferenceClickListener(this);
        defaultDisk = findPreference("dm_default_disk");
        defaultDisk.setOnPreferenceClickListener(this);
        // The stored int is used directly as a string resource id and defaults to the
        // external-card string; any exception while reading or resolving it is logged and leaves
        // the summary unchanged.
        try {
            defaultDisk.setSummary(setting
                    .getInt(PREF_DISK_SUMM,
                            R.string.dm_storage_ext_card));
        } catch (Exception e) {
            DebugLog.errorWithException(TAG, "", e);
        }
    }

    @Override
    protected void initActionBar() {
    	 customActionBar.setTitle(0, R.string.dm_normal_set);
    }

    private DmPreference clearCache;

    @Override
    protected void onResume() {
        super.onResume();
        DmPreferenceCategory category = (DmPreferenceCategory) findPreference("normal_category_2");
        // Without an available disk, the default-disk entry is removed and the cache entry moves
        // to position 3; nothing here adds it back on a later resume.
        if (!StorageManager2.getInstance().isDiskAvailable()) {
            category.removePreference(defaultDisk);
            clearCache.setPosition(3);
        } else {
            // Slots are block size, total blocks and available blocks, and -1 in any slot skips
            // the title; for example 4096-byte blocks with 1,000,000 free give 4,096,000,000 bytes
            // free.
            long[] result = MediaUtils.getStorageStats();
            if (result[0] != -1 && result[1] != -1 && result[2] != -1) {
                long blockSize = result[0];
                long total = result[1];
                long availCount = result[2];
                long size = blockSize * availCount;
                long totalSize = blockSize * total;
                category.setTitle(getString(R.string.dm_storage_summary,
                        Formatter.formatFileSize(this, size),
                        Formatter.formatFileSize(this, totalSize)));
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Keys are compared in turn; any other key falls through to the list redraw and the change
        // is accepted.
        if (preference.getKey().equals("dm_pref_enable_beep_sound")) {
            boolean changed = false;
            // A null or non-Boolean value counts as off; the other toggle branches use the same
            // fallback.
            if (newValue != null && newValue instanceof Boolean) {
                changed = (Boolean) newValue;
            }
            SoundManager.getInstance(getApplicationContext()).setEnabled(changed);
            // The summary is refreshed here because onCreate sets it only once.
            preference.setSummary(changed ? R.string.dm_enable_on : R.string.dm_enable_off);
        } else if (preference.getKey().equals("dm_pref_enable_vibrate")) {
            boolean changed = false;
            if (newValue != null && newValue instanceof Boolean) {
                changed = (Boolean) newValue;
            }
            VibratorHelper.getInstance(getApplicationContext()).setTouchEnabled(changed);
            preference.setSummary(!changed ? R.string.dm_enable_off : R.string.dm_enable_on);
        } else if (preference.getKey().equals("dm_auto_check_set")) {

            // The flag is written explicitly to PrefsManager's SharedPreferences under the same
            // key as the preference.
            SharedPreferences.Editor editor = setting.getPreferences()
                    .edit();
            boolean changed = false;
            if (newValue != null && newValue instanceof Boolean) {
                changed = (Boolean) newValue;
            }
            editor.putBoolean("dm_auto_check_set", changed);
            editor.commit();
        } else if (preference.getKey().equals("dm_default_disk")) {
            SharedPreferences.Editor preferencesEditor = setting.getPreferences().edit();
            if ("0".equals(newValue)) {
                preference.setSummary(R.string.dm_storage_sdcard);
                preferencesEditor.putInt(PREF_DISK_SUMM,
                        R.string.dm_storage_sdcard);
            } else if ("1".equals(newValue)) {
                preference.setSummary(R.string.dm_storage_ext_card);
                preferencesEditor.putInt(PREF_DISK_SUMM,
                        R.string.dm_storage_ext_card);
            }
            preferencesEditor.commit();
        }
        else if (preference.getKey().equals("dm_pref_wifi_set")) {
            boolean changed = false;
            if (newValue != null && newValue instanceof Boolean) {
                changed = (Boolean) newValue;
            }
            // Only switching off acts, by setting the wifi-set dialog flag; switching on changes
            // nothing here.
            if (!changed) {
                PrefsManager.getInstance().setWifiSetDialog(true);
            }
        }
        ((ListView) findViewById(android.R.id.list)).invalidateViews();
        return true;
    }

    /**
     * Shows a progress dialog while the disk cache is being cleared.
     */
    private void clearZapyaCache() {
        mDialog = new ProgressDialog(this);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage(getString(R.string.dm_clear_cashe_ing));
        mDialog.show();
        // ClearCacheDoneRunnable is the request's completion callback and dismisses mDialog, so
        // the dialog has to exist before the request is enqueued.
        ClearCacheRequest request = new ClearCacheRequest(RequestManager.getDiskCache(),
                new ClearCacheDoneRunnable(this));
        RequestManager.enqueue(null, request);
    }

    private Preference defaultDisk;

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Compares by identity with the stored fields; defaultDisk goes to the base class, which
        // opens the list chooser, and other preferences are just consumed.
        if (preference == clearCache) {
            clearZapyaCache();
        } else if (preference == defaultDisk) {
            return super.onPreferenceClick(preference);
        }
        return true;
    }
}
