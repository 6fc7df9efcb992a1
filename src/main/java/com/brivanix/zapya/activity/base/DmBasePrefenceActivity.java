/*
 * Base for preference screens that, like DmBaseActivity, routes the volume keys to media volume
 * and registers with DmApplication before Ice Cream Sandwich. It always starts push on create and
 * reports pages to Umeng analytics. It extends PreferenceActivity directly, so it has no view
 * injection.
 */
package com.brivanix.zapya.activity.base;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.brivanix.library.push.PushManager;
import com.brivanix.zapya.application.DmApplication;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("deprecation")
public class DmBasePrefenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Paired with removal in onDestroy under the same version check, so each registered
        // activity is removed again.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((DmApplication)getApplication()).addActivity(this);
        }
		PushManager.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

	    MobclickAgent.onResume(this);
	    MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	@Override
	protected void onPause() {
		super.onPause();

	    MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((DmApplication)getApplication()).removeActivity(this);
        }
	}
	
	/**
	 * Toasts are posted with runOnUiThread so worker threads may call them; this int overload is
	 * public, while the String one is protected.
	 */
	public void toast(int id) {
		runOnUiThread(new PreferenceResourceToastRunnable(this, id));
	}

	protected void toast(String string) {
		runOnUiThread(new PreferenceTextToastRunnable(this, string));
	}
}
