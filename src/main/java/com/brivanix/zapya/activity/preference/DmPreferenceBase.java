/*
 * Gives every settings screen a shared base: list preferences open a separate picker screen, and
 * the picked value comes back into onPreferenceChange. As a result, subclasses handle a picked
 * value and an inline change in the same place. It also provides title and description helpers for
 * the custom layout, a badge toggle and a back button. Subclasses must call setContentView with a
 * layout that has the title, back and list views before they call setTitle or onInit.
 */
package com.brivanix.zapya.activity.preference;

import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBasePrefenceActivity;
import com.brivanix.zapya.ui.preference.DmListPreference;

public class DmPreferenceBase extends DmBasePrefenceActivity implements
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
  protected void startListActivty(Preference preference, String dia) {
    // Throws ClassCastException for any preference that is not a DmListPreference;
    // onPreferenceClick checks this before calling.
    DmListPreference p = (DmListPreference) preference;
    CharSequence[] entries = p.getEntries();
    CharSequence[] entryValues = p.getEntryValues();
    String key = p.getKey();
    Intent intent = new Intent(this, DmListPreferenceActivity.class);
    intent.putExtra("key", key);
    intent.putExtra("entries", entries);
    intent.putExtra("entryValues", entryValues);
    intent.putExtra("defaultValue", p.getValue());
    intent.putExtra("title", p.getTitle());
    intent.putExtra("description", dia);
    // Request code 1002 is the one onActivityResult matches below.
    startActivityForResult(intent, 1002);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1002) {
      // Only the presence of data matters; resultCode is not checked, and a null intent is
      // ignored.
      if (data != null) {
        final String key = data.getStringExtra("key");
        String value = data.getStringExtra("value");
        DmListPreference p = (DmListPreference) findPreference(key);
        // The value is set before the change callback runs, so the preference already holds it
        // when subclasses react; the callback's return value is ignored.
        p.setValue(value);
        onPreferenceChange(p, value);
      }
    }
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    if (preference instanceof DmListPreference) {
      startListActivty(preference, null);
    }
    return true;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    ListView list = (ListView) findViewById(android.R.id.list);
    // Forces the list rows to redraw so that changed summaries and badges show.
    list.invalidateViews();
    return true;
  }

  @Override
  public void setTitle(int resId) {
    // Unlike setDescription, this assumes the layout always has a title view.
    TextView view = (TextView) findViewById(R.id.title);
    view.setText(resId);
  }

  public void setDescription(int resId) {
    TextView view = (TextView) findViewById(R.id.description);
    if (view != null) {
      // Passing 0 hides the description entirely.
      if (resId == 0) {
        view.setVisibility(View.GONE);
      } else {
        view.setVisibility(View.VISIBLE);
        view.setText(resId);
      }
    }
  }

  public void showNewBadge(Preference preference, boolean show) {
    // Null and non-list preferences are ignored, so callers can pass the result of findPreference
    // without checking it.
    if (preference != null && preference instanceof DmListPreference) {
      ((DmListPreference) preference).setBadgeNew(show);
    }
  }

  protected void onInit() {
    View view = findViewById(R.id.back);
    // The back button only finishes this activity and does not set any result.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

  }


}
