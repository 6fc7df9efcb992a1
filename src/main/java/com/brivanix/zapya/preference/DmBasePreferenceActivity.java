package com.brivanix.zapya.preference;

import android.app.ActionBar;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.brivanix.library.analytics.UmengAnalytics;
import com.brivanix.zapya.application.DmApplication;
import com.brivanix.zapya.component.CustomActionBar;

/**
 * Base of the settings screens: a PreferenceActivity that behaves as DmBaseActivity does for the
 * other screens (music volume keys, page analytics, the custom action bar). Subclasses fill the
 * bar in initActionBar.
 */
@SuppressWarnings("deprecation")
public class DmBasePreferenceActivity extends PreferenceActivity {
	public CustomActionBar customActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Before API 14 the application is told about each activity directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((DmApplication) getApplication()).addActivity(this);
		}
	}

	/**
	 * The bar is set once the subclass has set its content in onCreate. With no action bar nothing
	 * happens, and customActionBar stays null.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar == null) {
			return;
		}
		customActionBar = new CustomActionBar(this);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customActionBar);
		customActionBar.setLeft(CustomActionBar.LEFT_BACK, new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		initActionBar();
	}

	protected void initActionBar() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengAnalytics.onResume(this);
		UmengAnalytics.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengAnalytics.onPageEnd(getClass().getSimpleName());
		UmengAnalytics.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((DmApplication) getApplication()).removeActivity(this);
		}
	}

	/**
	 * Posts the toast to the UI thread, so background threads may call it.
	 */
	public void toast(int id) {
		runOnUiThread(new ToastIntRunnable(this, id));
	}

	public void toast(String text) {
		runOnUiThread(new ToastStringRunnable(this, text));
	}
}
