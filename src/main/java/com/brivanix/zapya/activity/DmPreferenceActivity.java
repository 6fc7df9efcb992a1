/*
 * Shows the top-level settings screen: preferences are loaded from XML under a title layout with a
 * back button, and each of the four list entries opens its own settings activity when tapped. The
 * version entry starts a version check at creation when a stored flag is set and its title matches
 * a string resource; onDestroy unregisters the receiver that entry holds. A private helper opens
 * the app's store listing only when some activity can handle the intent.
 */
package com.brivanix.zapya.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBasePrefenceActivity;
import com.brivanix.zapya.activity.preference.DmNetPreferenceActivity;
import com.brivanix.zapya.activity.preference.DmNormalPreferenceActivity;
import com.brivanix.zapya.activity.preference.DmPrivatePreferenceActivity;
import com.brivanix.zapya.ui.preference.DmListPreference;

public class DmPreferenceActivity extends DmBasePrefenceActivity implements
		Preference.OnPreferenceClickListener {

	private static final String TAG = DmPreferenceActivity.class
			.getSimpleName();

	private ListPreference normalSetting;
	private ListPreference netSetting;
	private ListPreference privateSetting;
	private DmListPreference verisonSetting;
	private ImageView backBtn;
	private View v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dm_set_title);
		// Entries are looked up by key below; each cast assumes the XML declares that key with a
		// matching preference type.
		addPreferencesFromResource(R.xml.preferences);
		backBtn = (ImageView) this.findViewById(R.id.hot_recommend_back);
		normalSetting = (ListPreference) this
				.findPreference("dm_key_normal");
		normalSetting.setOnPreferenceClickListener(this);

		netSetting = (ListPreference) this
				.findPreference("dm_key_net");
		netSetting.setOnPreferenceClickListener(this);

		privateSetting = (ListPreference) this
				.findPreference("dm_key_private");
		privateSetting.setOnPreferenceClickListener(this);

		verisonSetting = (DmListPreference) this
				.findPreference("dm_key_version");
		verisonSetting.setOnPreferenceClickListener(this);

		String title = verisonSetting.getTitle().toString();
		boolean isNeedCheckVersion = PrefsManager.getInstance()
				.getPreferences()
				.getBoolean("isNeedCheckVersion", false);
		// The check runs only when the stored "isNeedCheckVersion" flag, false when absent, is
		// true and the entry's title equals the dm_version_set string.
		if (isNeedCheckVersion
				&& title.toString().equals(
						getApplicationContext()
								.getString(R.string.dm_version_set))) {
			verisonSetting.startVersionCheck();
		}

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// unregisterReceiver throws for a receiver that is not registered; the exception is
		// swallowed so teardown goes on either way.
		if (verisonSetting.versionReceiver != null) {
			try {
				unregisterReceiver(verisonSetting.versionReceiver);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Each entry opens its matching activity; returning true marks every click as handled.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {

		if (preference == normalSetting) {
			startActivity(new Intent(getApplicationContext(),
					DmNormalPreferenceActivity.class));

		}
		if (preference == netSetting) {
			startActivity(new Intent(getApplicationContext(),
					DmNetPreferenceActivity.class));
		}

		if (preference == privateSetting) {
			startActivity(new Intent(getApplicationContext(),
					DmPrivatePreferenceActivity.class));
		}

		if (preference == verisonSetting) {
			startActivity(new Intent(getApplicationContext(),
					VersionActivity.class));
		}

		return true;
	}

	/**
	 * True when at least one activity accepting the default category can handle the intent, so
	 * startActivity will not throw ActivityNotFoundException.
	 */
	private boolean checkSize(Intent intent) {
		return getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/*****
	 * 评价快快*/
	private void storeForKuaiya() {
		// Builds a view intent on the store URI for this package and starts it only when checkSize
		// finds a handler.
		Intent intent = new Intent("android.intent.action.VIEW");
		Uri uri = Uri.parse("market://details?id=com.brivanix.zapya");
		intent.setData(uri);
		if (checkSize(intent)) {
			startActivity(intent);
		}
	}
}
