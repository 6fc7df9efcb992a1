/*
 * Runs the general settings screen and applies each changed setting where it takes effect.
 * onCreate loads the XML screen, registers this activity as change or click listener on a fixed
 * set of keys, and restores the storage choice. onPreferenceChange routes on the preference key:
 * sound and vibration go to their singleton managers, while auto-check and the storage choice are
 * written to the UserPreferences store. The storage choice never arrives through a change listener
 * set here; the base class opens a list picker and passes the picked value back into
 * onPreferenceChange. Clearing the cache shows a spinner and queues a cache-clearing request.
 */
package com.brivanix.zapya.activity.preference;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StatFs;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.format.Formatter;
import android.widget.ListView;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.PrefsUtil;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.setting.UserPreferences;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.ui.preference.DmPreference;
import com.brivanix.zapya.ui.preference.DmPreferenceCategory;
import com.brivanix.zapya.util.SoundManager;
import com.brivanix.zapya.util.VibrateManager;
import com.google.volley.toolbox.ClearCacheRequest;

public class DmNormalPreferenceActivity extends DmPreferenceBase implements Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener {
  public static final String PREF_ONLINE = "ONLINE_NOTICE";
  /**
   * Holds the string resource id of the chosen storage summary, not the "0"/"1" list value, so
   * onCreate can pass it straight to setSummary.
   */
  private static final String PREF_DISK_SUMM = "DISK_SUMM_NEW";
  public static final String PREF_MES = "MES_NEW";
  public static final String PREF_SNS_SHARE = "SNS_SHARE";
  public static final String PREF_RECEIVER_FILE = "RECEIVER_FILE_SURE";
  public static final String PREF_MES_FILTER = "MES_FILETER";
  public static final String PREF_ENABLE_NICK_SSID = "ENABLE_NICK_SSID";
  private UserPreferences setting = null;
  private DmPreference clearCache;
  private Preference defaultDisk;
  /**
   * Kept as a field, not a local, so the spinner stays reachable after clearZapyaCache returns.
   */
  ProgressDialog mDialog = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dm_preference_layout);
    addPreferencesFromResource(R.xml.normalpreferences);
    setting = UserPreferences.getInstance();
    Preference pre = findPreference("dm_pref_enable_beep_sound");
    pre.setOnPreferenceChangeListener(this);
    pre = findPreference("dm_pref_enable_vibrate");
    pre.setOnPreferenceChangeListener(this);
    pre = findPreference("dm_auto_check_set");
    pre.setOnPreferenceChangeListener(this);
    pre = findPreference("dm_pref_wifi_set");
    pre.setOnPreferenceChangeListener(this);

    clearCache = (DmPreference) findPreference("dm_pref_clear_cache");
    clearCache.setOnPreferenceClickListener(this);

    defaultDisk = (ListPreference) findPreference("dm_default_disk");
    defaultDisk.setOnPreferenceClickListener(this);
    try {
      // The stored int is used directly as a string resource id; any exception is logged and the
      // summary from the XML stays.
      defaultDisk.setSummary(setting.getInt(PREF_DISK_SUMM));
    } catch (Exception e) {
      DebugLog.error("Robin", "", e);
    }


    DmPreferenceCategory cate = (DmPreferenceCategory) findPreference("normal_category_2");
    // Without a second disk there is nothing to pick, so the storage entry is removed and the
    // clear-cache item takes position 3 in the category instead.
    if (!StorageManager2.getInstance().isDiskAvailable()) {
      // no second storage to choose from
      cate.removePreference(defaultDisk);
      clearCache.setPosition(3);
    } else {
      StatFs statFs = StorageManager2.getInstance().getStatFs();
      // Sizes are block count times block size in longs; for example 1,000,000 free blocks of 4096
      // bytes give 4,096,000,000 bytes, which Formatter turns into a readable size for the
      // category title.
      long blocSize = statFs.getBlockSize();
      long totalBlocks = statFs.getBlockCount();
      long availableBlocks = statFs.getAvailableBlocks();
      cate.setTitle(getString(R.string.dm_storage_summary,
          Formatter.formatFileSize(this, availableBlocks * blocSize),
          Formatter.formatFileSize(this, totalBlocks * blocSize)));
    }
    setTitle(R.string.dm_normal_set);
    onInit();

  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    if (preference.getKey().equals("dm_pref_enable_beep_sound")) {
      // instanceof is false for null, so a missing or non-Boolean value counts as off.
      boolean enable = newValue != null && newValue instanceof Boolean && (Boolean) newValue;
      SoundManager.getInstance(getApplicationContext()).setEnabled(enable);
      preference.setSummary(enable ? R.string.dm_enable_on : R.string.dm_enable_off);
    } else if (preference.getKey().equals("dm_pref_enable_vibrate")) {
      boolean enable = newValue != null && newValue instanceof Boolean && (Boolean) newValue;
      VibrateManager.getInstance(getApplicationContext()).setEnabled(enable);
      preference.setSummary(enable ? R.string.dm_enable_on : R.string.dm_enable_off);
    } else if (preference.getKey().equals("dm_auto_check_set")) {

      // Writes the flag into the UserPreferences store as well as letting the framework persist
      // the checkbox, since this method returns true.
      SharedPreferences.Editor edit = setting.getPreferences().edit();
      boolean enable = newValue != null && newValue instanceof Boolean && (Boolean) newValue;
      edit.putBoolean("dm_auto_check_set", enable);
      PrefsUtil.apply(edit);
    } else if (preference.getKey().equals("dm_default_disk")) {
      SharedPreferences.Editor edit = setting.getPreferences().edit();
      // "0" maps to the SD card summary and "1" to the external card; any other value changes
      // nothing but still applies an empty edit.
      if ("0".equals(newValue)) {
        preference.setSummary(R.string.dm_storage_sdcard);
        edit.putInt(PREF_DISK_SUMM, R.string.dm_storage_sdcard);
      } else if ("1".equals(newValue)) {
        preference.setSummary(R.string.dm_storage_ext_card);
        edit.putInt(PREF_DISK_SUMM, R.string.dm_storage_ext_card);
      }
      PrefsUtil.apply(edit);
    } else if (preference.getKey().equals("dm_pref_wifi_set")) {
      boolean enable = newValue != null && newValue instanceof Boolean && (Boolean) newValue;
      // Only switching off has a side effect here; switching on just lets the checkbox keep its
      // new value.
      if (!enable) {
        UserPreferences.getInstance().disableWifiSet();
      }
    }

    // This override does not call the base version, so it repeats the list refresh itself to
    // redraw the changed summary.
    ListView list = (ListView) findViewById(android.R.id.list);
    list.invalidateViews();
    return true;
  }

  private void clearZapyaCache() {
    mDialog = new ProgressDialog(this);
    mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    mDialog.setMessage(getString(R.string.dm_clear_cashe_ing));
    mDialog.show();
    // The listener is handed this activity; the request clears the disk cache that RequestManager
    // supplies.
    RequestManager.enqueue(null, new ClearCacheRequest(RequestManager.getDiskCache(), new ClearCacheListener(this)));

  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    // Compared by identity with the fields set in onCreate.
    if (preference == clearCache) {
      clearZapyaCache();
      return true;
    }
    if (preference == defaultDisk) {
      // The base class opens the list picker only when the preference is a DmListPreference.
      return super.onPreferenceClick(preference);
    }
    // Any other click is reported as handled.
    return true;
  }
}
