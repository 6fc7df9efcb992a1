package com.brivanix.zapya.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Shows the version or storage badge of the settings page when its broadcast comes.
 */
class BadgeReceiver extends BroadcastReceiver {
	final SettingsFragment fragment;

	BadgeReceiver(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SettingsFragment.UPDATE_USER_VERSION_BADGE.equals(intent.getAction())) {
			if (fragment.mVersionView != null) {
				fragment.mVersionView.setVisibility(View.VISIBLE);
			}
		} else if (SettingsFragment.UPDATE_USER_STORAGE_BADGE.equals(intent.getAction())) {
			if (fragment.mStorageView != null) {
				fragment.mStorageView.setVisibility(View.VISIBLE);
			}
		}
	}
}
