/*
 * Shows the news notification settings from the newspregerences resource under its own title. Taps
 * on the message filter entry open a list screen through startListActivty with the night
 * notification text; every other tap goes to DmPreferenceBase.
 */
package com.brivanix.zapya.activity.preference;

import android.os.Bundle;
import android.preference.Preference;

import com.brivanix.zapya.R;

public class DmNewsPreferenceActivity extends DmPreferenceBase{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dm_preference_layout);
        addPreferencesFromResource(R.xml.newspregerences);
        findPreference("dm_mes_fileter").setOnPreferenceClickListener(this);
        this.setTitle(R.string.dm_news_notify_set);
        onInit();
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String mesKey = "dm_mes_fileter";
        // Returning true marks the filter tap as handled; any other key falls through to the base
        // class handler.
        if (preference.getKey().equals(mesKey)) {
            startListActivty(preference,
                    getString(R.string.mes_filter_open_night_notity_text));
            return true;
        } else
            return super.onPreferenceClick(preference);
    }

}
