/*
 * Base preference screen that edits DmListPreference entries in a separate
 * DmListPreferenceActivity. A click packs the list's key, entries, values, current value, title
 * and description into an Intent and starts it for a result. The returned key and value are
 * written back to the preference and passed to onPreferenceChange, which subclasses override. The
 * default change handler only redraws the list.
 */
package com.brivanix.zapya.settings;

import android.content.Intent;
import android.preference.Preference;
import android.widget.ListView;

import com.brivanix.zapya.preference.DmBasePreferenceActivity;
import com.brivanix.zapya.ui.preference.DmListPreference;

public class DmPreferenceBase extends DmBasePreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Identifies the chooser's reply in onActivityResult.
     */
    private static final int REQUEST_CODE = 1002;

    protected void startListActivity(Preference preference, String defaultName) {
        DmListPreference listPreference = (DmListPreference) preference;
        CharSequence[] entries = listPreference.getEntries();
        CharSequence[] values = listPreference.getEntryValues();
        String key = listPreference.getKey();
        Intent intent = new Intent(this, DmListPreferenceActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("entries", entries);
        intent.putExtra("entryValues", values);
        intent.putExtra("defaultValue", listPreference.getValue());
        intent.putExtra("title", listPreference.getTitle());
        intent.putExtra("description", defaultName);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any returned data under this request code is applied; the
        // returned key must name a DmListPreference on this screen.
        if (requestCode == REQUEST_CODE && data != null) {
            String key = data.getStringExtra("key");
            String value = data.getStringExtra("value");
            DmListPreference preference = (DmListPreference) this.findPreference(key);
            preference.setValue(value);
            // Dispatches to the subclass override; DmNormalPreferenceActivity, for example, maps
            // "0" and "1" for dm_default_disk here.
            onPreferenceChange(preference, value);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference instanceof DmListPreference) {
            startListActivity(preference, null);
        }
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ((ListView) findViewById(android.R.id.list)).invalidateViews();
        return true;
    }

    public void showNewBadge(Preference preference, boolean visble) {
        if (preference != null && preference instanceof DmListPreference) {
            ((DmListPreference) preference).setBadgeNew(visble);
        }
    }
}
