/*
 * Calls the profile fragment's getNewFansNum on every shared-preference change, whatever the key.
 */
package com.brivanix.zapya.fragment;

import android.content.SharedPreferences;

class NewFansPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener{

    final ProfileFragment fragment;

    NewFansPreferenceListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        fragment.getNewFansNum();
    }
}
