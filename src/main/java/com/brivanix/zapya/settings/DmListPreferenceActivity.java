/*
 * Single-choice list screen for one string preference. The caller passes the title, description,
 * key, entries and entryValues in the intent. The stored value, or the passed default when none is
 * stored, marks the current row. Tapping a row commits its value to the shared preferences at once
 * and moves the radio marker. Back returns the key and chosen value as extras with
 * RESULT_CANCELED.
 */
package com.brivanix.zapya.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DmListPreferenceActivity extends DmBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    ListView listView;
    TextView mDescView;
    ListPreferenceAdapter adapter;
    boolean isSelected = false;
    SharedPreferences setting = null;
    String key = "";
    /**
     * entries are the shown labels and entryValues the stored values; the same index pairs them.
     */
    CharSequence[] entries = null;
    CharSequence[] entryValues = null;
    /**
     * Holds the current stored value and is updated on each tap; getView compares rows against it.
     */
    String defaultValue = "";
    int pressedRes;
    int normalRes;
    /**
     * Stays -1 until getView draws the matching row or a row is tapped.
     */
    int selected = -1;

    @Override
    protected int setLayoutId() {
        // The layout is set directly in onCreate, after the extras are read.
        return 0;
    }

    @Override
    protected boolean initView() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(true);
        }
        String title = getIntent().getStringExtra("title");
        String description = getIntent().getStringExtra("description");
        key = getIntent().getStringExtra("key");
        entries = getIntent().getCharSequenceArrayExtra("entries");
        entryValues = getIntent().getCharSequenceArrayExtra("entryValues");
        defaultValue = getIntent().getStringExtra("defaultValue");
        pressedRes = R.drawable.nana_common_radio_selected;
        normalRes = R.drawable.nana_common_radio_unselected;
        setting = PrefsManager.getInstance().getPreferences();
        // A stored value overrides the default from the intent.
        defaultValue = setting.getString(key, defaultValue);
        setContentView(R.layout.dm_preference_layout);
        initViews();
        List<String> data = new ArrayList<String>();
        // The entries extra must be present, since its length is read here.
        for (int i = 0; i < entries.length; i++) {
            data.add(entries[i].toString());
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        float scale = getResources().getDisplayMetrics().density;
        // A 21 dp top margin converted to pixels, for example 21 × 2.0 density = 42 px.
        lp.topMargin = (int)(21 * scale);
        listView.setLayoutParams(lp);
        adapter = new ListPreferenceAdapter(this, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        customActionBar.setTitle(0, title);
        customActionBar.setLeft(R.drawable.custom_action_bar_back_selector, new BackClickListener(this));
        if (!TextUtils.isEmpty(description)) {
            mDescView.setVisibility(View.VISIBLE);
            mDescView.setText(description);
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(android.R.id.list);
        mDescView = (TextView) findViewById(R.id.description);
    }

    private void onExit() {
        Intent data = new Intent();
        data.putExtra("key", key);
        // selected is at least 0 here, because onExit only runs after onItemClick has set it.
        data.putExtra("value", entryValues[selected]);
        setResult(RESULT_CANCELED, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // If no row was marked yet, the tapped row is treated as the old one, so it is cleared and
        // then marked again.
        if (selected == -1) {
            selected = position;
        }
        // Child views are indexed from the first visible row; for example, selected 5 with first
        // visible 3 gives child 2. The result is null when the old row is off screen, and getView
        // then redraws it from the updated defaultValue.
        View v = parent.getChildAt(selected - parent.getFirstVisiblePosition());
        ImageView pref;
        if (v != null) {
            pref = (ImageView) v.findViewById(R.id.dm_preference_widget);
            pref.setBackgroundResource(normalRes);
        }
        selected = position;
        defaultValue = entryValues[selected].toString();
        pref = (ImageView) view.findViewById(R.id.dm_preference_widget);
        pref.setBackgroundResource(pressedRes);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(key, entryValues[selected].toString());
        // commit writes synchronously, so the value is stored before the screen can close.
        editor.commit();
        isSelected = true;
    }

    @Override
    public void onBackPressed() {
        if (isSelected) {
            onExit();
        }
        finish();
    }

    class ListPreferenceAdapter extends ArrayAdapter<String> {

        public ListPreferenceAdapter(Context context, List<String> data) {
            super(context, 0, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(DmListPreferenceActivity.this, R.layout.dm_preference, null);
            }
            TextView title = (TextView) view.findViewById(android.R.id.title);
            title.setText(entries[position]);
            View summary = view.findViewById(android.R.id.summary);
            summary.setVisibility(View.GONE);
            ImageView preferenceWidget = (ImageView) view.findViewById(R.id.dm_preference_widget);
            preferenceWidget.setVisibility(View.VISIBLE);
            // Drawing the matching row also records it as selected.
            if (defaultValue != null) {
                if (entryValues[position].toString().equals(defaultValue)) {
                    selected = position;
                    preferenceWidget.setBackgroundResource(pressedRes);
                } else {
                    preferenceWidget.setBackgroundResource(normalRes);
                }
            } else {
                preferenceWidget.setBackgroundResource(normalRes);
            }
            View divider = view.findViewById(R.id.divider);

            // The last row hides its divider.
            if (position == (getCount() - 1)) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
