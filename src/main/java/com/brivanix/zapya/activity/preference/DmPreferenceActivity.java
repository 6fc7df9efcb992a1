/*
 * Runs the top-level settings hub, where each entry in a fixed list of keys opens its own
 * sub-screen. While it is open it listens on the UserPreferences store, so when the version or
 * feedback badge flags change elsewhere, the "new" badge on the about or feedback entry is
 * redrawn. onInit sets the badges from the flags as they stand at startup. When GlobalState is not
 * ready, a cancel button is shown that asks for logout confirmation; when it is ready, the
 * personal-settings entry is removed instead. onClick also handles a server-switch view that flips
 * a staging flag and broadcasts a logout.
 */
package com.brivanix.zapya.activity.preference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.manager.UserManager;
import com.brivanix.library.setting.UserPreferences;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.AboutUsActivity;
import com.brivanix.zapya.activity.AccountManagerActivity;
import com.brivanix.zapya.activity.ConversationActivity;
import com.brivanix.zapya.activity.account.RegistBySmsActivity2;
import com.brivanix.zapya.activity.account.UserDetailEditActivity;

public class DmPreferenceActivity extends DmPreferenceBase implements
    SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener,
    View.OnClickListener {
  /**
   * Read by LogoutTask to put the current user into the forgot-password intent.
   */
  private UserManager manager = UserManager.getInstance();
  SharedPreferences pref;
  UserPreferences userPreferences;
  ProgressDialog progressDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dm_preference_layout);

    addPreferencesFromResource(R.xml.preferences);

    // Keys missing from the loaded XML are skipped by the null check in the loop below.
    String[] keys =
        new String[] {"dm_key_myaccount", "dm_key_mydata", "dm_key_message_notify",
            "dm_key_normal", "dm_key_private", "dm_key_feedback", "dm_key_about"};
    if (GlobalState.isReady()) {
      Preference setPerson = findPreference("dm_setting_person");
      if (setPerson != null) {
        // The entry is removed from the root screen keyed "pref_root", so that key must exist in
        // the XML whenever the entry does.
        PreferenceScreen root = (PreferenceScreen) findPreference("pref_root");
        root.removePreference(setPerson);

      }

    }
    for (String k : keys) {
      Preference p = findPreference(k);
      if (p != null) {
        p.setOnPreferenceClickListener(this);
      }
    }
    userPreferences = UserPreferences.getInstance();
    pref = userPreferences.getPreferences();
    // Must stay paired with the unregister in onDestroy so that badge callbacks stop once the
    // activity is gone.
    pref.registerOnSharedPreferenceChangeListener(this);
    // Runs after setContentView and the XML load because it looks up views and preferences by id.
    onInit();
  }

  @Override
  protected void onDestroy() {
    pref.unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }

  @Override
  protected void onInit() {
    super.onInit();
    setTitle(R.string.menu_settings);
    setDescription(R.string.dm_contact_me);
    // These are the starting badge states; later changes come in through
    // onSharedPreferenceChanged.
    if (UserPreferences.getInstance().isFeedbackBadgeShow()) {
      Preference preference = findPreference("dm_key_feedback");
      showNewBadge(preference, true);
    }
    if (UserPreferences.getInstance().isVersionBadgeShow()) {
      Preference preference = findPreference("dm_key_about");
      showNewBadge(preference, true);
    }
    final View cancelBtn = findViewById(R.id.cancel);
    // When GlobalState is ready, the cancel button keeps the layout's own visibility and gets no
    // listener.
    if (!GlobalState.isReady()) {
      cancelBtn.setVisibility(View.VISIBLE);
      cancelBtn.setOnClickListener(this);
    }

  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    String key = preference.getKey();
    if (key.equals("dm_key_normal")) {
      Intent intent = new Intent(DmPreferenceActivity.this, DmNormalPreferenceActivity.class);
      startActivity(intent);
    } else if (key.equals("dm_key_message_notify")) {
      Intent intent = new Intent(DmPreferenceActivity.this, DmNewsPreferenceActivity.class);
      startActivity(intent);
    } else if (key.equals("dm_key_private")) {
      Intent intent = new Intent(DmPreferenceActivity.this, DmPrivatePreferenceActivity.class);
      startActivity(intent);
    } else if (key.equals("dm_key_feedback")) {
      // The feedback flag is cleared before opening the conversation, and the listener above then
      // removes the badge.
      UserPreferences.getInstance().setFeedbackBadgeShow(false);
      Intent intent = new Intent(DmPreferenceActivity.this, ConversationActivity.class);
      startActivity(intent);

    } else if (key.equals("dm_key_myaccount")) {
      Intent intent = new Intent(DmPreferenceActivity.this, AccountManagerActivity.class);
      startActivity(intent);
    } else if (key.equals("dm_key_mydata")) {
      Intent i = new Intent(this, UserDetailEditActivity.class);
      startActivity(i);
    } else if (key.equals("dm_key_about")) {
      Intent i = new Intent(this, AboutUsActivity.class);
      startActivity(i);
    }

    // Every click, including keys not handled above, is reported as handled.
    return true;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    Preference pre;
    // Matched by prefix, so any key that starts with these strings triggers a refresh; the new
    // state is read again from userPreferences, not from the changed key.
    if (key.startsWith("dm_versionbadge_show")) {
      pre = findPreference("dm_key_about");
      showNewBadge(pre, userPreferences.isVersionBadgeShow());
    } else if (key.startsWith("dm_feedbackbadge_show")) {
      pre = findPreference("dm_key_feedback");
      showNewBadge(pre, userPreferences.isFeedbackBadgeShow());
    }
  }

  /**
   * The confirmation dialog hands this activity to both button listeners; the cancel button from
   * onInit leads here.
   */
  private void logout() {
    AlertDialog.Builder builder = new AlertDialog.Builder(DmPreferenceActivity.this);
    builder.setTitle(R.string.logout);
    builder.setMessage(R.string.logout_message);
    builder.setNegativeButton(R.string.cancle, new CancelLogoutListener(this));
    builder.setPositiveButton(R.string.sure, new ConfirmLogoutListener(this));
    builder.show();
  }

  /**
   * Either opens SMS registration in forget-password mode, carrying the phone number and the
   * current user as a string, or broadcasts the logout action; progressDialog is dismissed first,
   * so it must be set before the task runs.
   */
  final class LogoutTask extends AsyncTask {
    String phoneNumber;
    boolean forgotPassword;

    public LogoutTask(boolean pw, String phoneNumber) {
      forgotPassword = pw;
      this.phoneNumber = phoneNumber;

    }

    @Override
    protected final Object doInBackground(Object... params) {
      progressDialog.dismiss();

      if (forgotPassword) {
        Intent intent = new Intent(DmPreferenceActivity.this, RegistBySmsActivity2.class);
        intent.putExtra("PHONENO", phoneNumber);
        intent.putExtra("IS_FORGET_PD", true);
        intent.putExtra("isfromAccout", true);
        intent.putExtra("USER", manager.getUser().toString());
        startActivity(intent);
      } else {
        Intent intent = new Intent();
        intent.setAction("com.brivanix.zapya.action.LOGOUT");
        sendBroadcast(intent);
      }
      return null;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.cancel: {
        logout();
        break;
      }
      case R.id.switch_server: {

        // Uses the default shared preferences, not the UserPreferences store that this activity
        // listens on, so this change raises no badge callback.
        final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final boolean staging = preferences.getBoolean("developer_staging", false);
        final SharedPreferences.Editor editor = preferences.edit();
        // Removes the stored client config and flips the staging flag, for example false to true;
        // commit is synchronous, so both changes are saved before the logout broadcast goes out.
        editor.remove("api_client_config");
        editor.putBoolean("developer_staging", !staging);
        editor.commit();
        sendBroadcast(new Intent("com.brivanix.zapya.action.LOGOUT"));
        break;
      }
    }
  }
}
