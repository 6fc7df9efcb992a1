/*
 * News notification settings screen built from the newspreferences XML. A click on the
 * message-filter preference opens a list screen through the base class's startListActivity with a
 * hint text. Any other click goes to the base handler.
 */
package com.brivanix.zapya.settings;

import android.os.Bundle;
import android.preference.Preference;

import com.brivanix.zapya.R;

public class DmNewsPreferenceActivity extends DmPreferenceBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dm_preference_layout);
        addPreferencesFromResource(R.xml.newspreferences);
        findPreference("dm_mes_fileter").setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        boolean handled = true;
        if (pref.getKey().equals("dm_mes_fileter")) {
            startListActivity(pref,getString( R.string.mes_filter_open_night_notity_text));
        } else {
            handled = super.onPreferenceClick(pref);
        }

        return handled;
    }

	@Override
	protected void initActionBar() {
		// Sets only the title; the base initActionBar is not called.
		customActionBar.setTitle(0, R.string.dm_news_notify_set);
	}
}
