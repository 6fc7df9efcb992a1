/*
 * Runs the privacy settings: a lock-password checkbox, a modify-password entry and a blacklist
 * entry. The modify entry is attached to its category only while the password is in use, and
 * updateModifyPswStatus adds or removes it and moves the checkbox to match. Switching the lock on
 * with no stored password opens SetLockPasswordActivity for a first-time password. If that screen
 * returns the cancel code, the checkbox is unchecked and the modify entry is hidden again. Results
 * with other request codes go to the base class, which handles the list picker.
 */
package com.brivanix.zapya.activity.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;

import com.brivanix.zapya.R;
import com.brivanix.zapya.lock.SetLockPasswordActivity;
import com.brivanix.zapya.ui.preference.DmCheckBoxPreference;
import com.brivanix.zapya.ui.preference.DmPreference;

public class DmPrivatePreferenceActivity extends DmPreferenceBase implements
    Preference.OnPreferenceChangeListener {
  private com.brivanix.library.setting.UserPreferences setting = null;
  private DmPreference prefMPSW;
  private PreferenceCategory category;
  private DmCheckBoxPreference prefSPSW;
  /**
   * Kept apart from the base class's 1002 so that onActivityResult can tell the two flows apart.
   */
  private static final int SET_PASSWORD_REQUEST_CODE = 20;
  /**
   * Result code from the password screen that means the user backed out.
   */
  private static final int SET_PASS_FLAG_CANCEL = 2;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dm_preference_layout);
    addPreferencesFromResource(R.xml.privatepreferences);
    setting = com.brivanix.library.setting.UserPreferences.getInstance();
    category = (PreferenceCategory) findPreference("set_password_category");

    prefSPSW = (DmCheckBoxPreference) findPreference("dm_use_password");
    if (null != prefSPSW)
      prefSPSW.setOnPreferenceChangeListener(this);
    prefMPSW = (DmPreference) findPreference("dm_modify_password");
    // The argument is the inverse of "lock enabled": true removes the modify entry and false shows
    // it.
    updateModifyPswStatus(!com.brivanix.library.setting.UserPreferences.getInstance().isLockPasswordEnabled());
    Preference black = findPreference("dm_black_sheet");
    if (black != null) {
      black.setOnPreferenceClickListener(this);
    }

    setTitle(R.string.dm_private_set);
    onInit();

  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    if (preference.getKey().equals("dm_use_password")) {
      // Assumes newValue is a Boolean; the password screen opens only when turning the lock on
      // with an empty stored password.
      if ((Boolean) newValue == true
          && TextUtils.isEmpty(com.brivanix.library.setting.UserPreferences.getInstance()
          .getLockPassword())) {
        startSetPassActivity(true);
      }
      // The modify entry follows the checkbox at once, before any password is set; the cancel path
      // in onActivityResult undoes this.
      updateModifyPswStatus(!(Boolean) newValue);
    }
    // The base class refreshes the list and returns true, so the checkbox keeps its new state.
    return super.onPreferenceChange(preference, newValue);
  }

  /**
   * 根据使用密码的状态来更新修改密码 true:未使用密码，移除列表；false：使用密码，将item加入到列表
   *
   * @param status
   */
  private void updateModifyPswStatus(boolean status) {
    if (prefMPSW != null) {
      // Looked up in the category to see whether the entry is attached right now; prefMPSW holds
      // it even while it is detached.
      DmPreference v = (DmPreference) category.findPreference("dm_modify_password");
      if (status) {
        // Removing only when attached keeps repeated "off" calls harmless.
        if (v != null) {
          category.removePreference(v);
          prefSPSW.setPosition(3);
        }
      } else {
        category.addPreference(prefMPSW);
        // The click listener is set again each time the entry is re-added.
        prefMPSW.setOnPreferenceClickListener(this);
        prefSPSW.setPosition(0);
      }
    }
  }


  private void startSetPassActivity(boolean bool) {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.setClass(DmPrivatePreferenceActivity.this,
        SetLockPasswordActivity.class);
    // true means first-time setup; the modify entry passes false.
    intent.putExtra("isFirstSetPwd", bool);
    startActivityForResult(intent, SET_PASSWORD_REQUEST_CODE);
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    if (preference.getKey().equals("dm_modify_password")) {
      // The click is reported as handled even when the lock is off and nothing opens.
      if (com.brivanix.library.setting.UserPreferences.getInstance().isLockPasswordEnabled())
        startSetPassActivity(false);
      return true;
    }
    // Clicks such as the blacklist entry go to the base, which opens a picker only for
    // DmListPreference.
    return super.onPreferenceClick(preference);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == SET_PASSWORD_REQUEST_CODE) {
      // Any other result code from the password screen leaves the checkbox and modify entry as
      // they are.
      if (resultCode == SET_PASS_FLAG_CANCEL) {
        prefSPSW.setChecked(false);
        updateModifyPswStatus(true);
      }
    } else {
      // Covers the base's list-picker request 1002.
      super.onActivityResult(requestCode, resultCode, data);
    }

  }
}
