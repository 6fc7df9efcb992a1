/*
 * Fragment-activity counterpart of DmBaseActivity. Before Ice Cream Sandwich it registers with
 * DmApplication in onCreate and unregisters in onDestroy. It always starts push on create, reports
 * page start and end to Umeng analytics around resume and pause, and posts toasts to the UI
 * thread.
 */
package com.brivanix.zapya.activity.base;

import android.os.Build;
import android.os.Bundle;

import com.brivanix.library.push.PushManager;
import com.brivanix.zapya.application.DmApplication;
import com.umeng.analytics.MobclickAgent;

import roboguice.activity.RoboFragmentActivity;

public class DmBaseFragmentActivity extends RoboFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((DmApplication) getApplication()).addActivity(this);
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
	protected void onDestroy() {
		super.onDestroy();
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((DmApplication) getApplication()).removeActivity(this);
		}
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
		// Page end is logged before the session pause, reversing the start order in onResume.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * runOnUiThread makes these callable from worker threads.
	 */
	protected void toast(int id) {
		runOnUiThread(new FragmentActivityResourceToastRunnable(this, id));
	}

	protected void toast(String string) {
		runOnUiThread(new FragmentActivityTextToastRunnable(this, string));
	}
}
