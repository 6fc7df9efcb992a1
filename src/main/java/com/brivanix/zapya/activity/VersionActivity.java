/*
 * Shows the version settings screen: a checkbox for automatic version checks and an entry that
 * starts a manual check. The checkbox state is mirrored into the shared preferences under
 * AUTO_CHECK_VERSION, which defaults to true when unset. When online access is available, clicking
 * the check entry runs CheckVersionTask behind a blocking progress dialog. Otherwise it shows a
 * notice whose text depends on whether a client or host connection is active.
 */
package com.brivanix.zapya.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.util.AppVersion;
import com.brivanix.library.common.util.PrefsUtil;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBasePrefenceActivity;

/**
 * 版本信息页
 * 
 */
public class VersionActivity extends DmBasePrefenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final String TAG = VersionActivity.class.getSimpleName();

    private CheckBoxPreference autoPref;

    /**
     * Key of the stored auto-check flag; it differs from the checkbox's own key, so
     * onPreferenceChange writes it explicitly.
     */
    public static final String AUTO_CHECK_VERSION = "dm_auto_check_version";

    private Preference checkPref;

    /** 后退按钮 **/
    private ImageView mbackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dm_version_title);

        addPreferencesFromResource(R.xml.versionpreferences);
        mHandler = new Handler();
        autoPref = (CheckBoxPreference) this.findPreference("dm_auto_check_set");
        autoPref.setOnPreferenceChangeListener(this);
        SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
        // The checkbox is set from the stored flag rather than from its own key, so the two stay
        // in step only through onPreferenceChange.
        autoPref.setChecked(prefs.getBoolean(AUTO_CHECK_VERSION, true));

        checkPref = this.findPreference("dm_check_set");
        checkPref.setOnPreferenceClickListener(this);

        mbackView = (ImageView) findViewById(R.id.hot_recommend_back);// 返回键
        mbackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionActivity.this.finish();
            }

        });
        
        // When this stored flag is set, the check entry is retitled; the flag defaults to false if
        // the key is absent.
        boolean isNeedCheckVersion = PrefsManager.getInstance().getPreferences()
                .getBoolean("isNeedCheckVersion", false);
        if (isNeedCheckVersion) {
            checkPref.setTitle(R.string.new_version_update);   
        }
    }
    
    final void showNoticeDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notice);
        builder.setMessage(message);
        builder.setPositiveButton(
                getApplicationContext().getString(R.string.msg_i_known),
                new KnownClickListener(this));
        // Nothing is shown once the activity is finishing, and the built dialog is simply dropped.
        if (!this.isFinishing()) {
            builder.create().show();
        }
    }

    Handler mHandler;

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == this.checkPref) {
            if (AppVersion.isOnlineAvailable()) {
                checkNewVersion();
            } else {
                // Without online access the notice gives one text when a client or host connection
                // is active and another otherwise.
                if (AppContextHolder.isConnectedAsClient() || AppContextHolder.isConnectedAsHost()) {
                    this.showNoticeDialog(this.getString(R.string.msg_is_connected_in_kuaiya));
                } else {
                    this.showNoticeDialog(this.getString(R.string.msg_no_online_access));
                }
            }
        }
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only Boolean values for the auto-check box are saved; returning true in all cases lets
        // the preference accept the new value.
        if ((preference == this.autoPref) && (newValue != null)
                && (newValue instanceof Boolean)) {
            boolean boo = ((Boolean) newValue).booleanValue();
            SharedPreferences sp = PrefsManager.getInstance().getPreferences();
            Editor editor = sp.edit();

            editor.putBoolean(AUTO_CHECK_VERSION, boo);
            PrefsUtil.commit(editor);
        }
        return true;
    }

    private void checkNewVersion() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.dm_check_update_now));
        progressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled by the user while the check runs; it is handed to
        // CheckVersionTask along with this activity.
        progressDialog.setCancelable(false);

        progressDialog.setOnDismissListener(new CheckDismissListener(this));
        progressDialog.show();

        new CheckVersionTask(this, progressDialog).execute();
    }

}
