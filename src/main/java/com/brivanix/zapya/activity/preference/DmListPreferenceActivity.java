/*
 * Shows a single-choice list for one string preference, using the title, description, key,
 * entries, entryValues and default value sent in the intent. The value already stored under the
 * key overrides the default and is the one shown checked. Tapping a row writes that row's value to
 * the preferences at once. Leaving by the back view or the back key returns the key and the chosen
 * value in the result intent, but only after at least one row was tapped.
 */
package com.brivanix.zapya.activity.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.library.common.util.PrefsUtil;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.base.DmBaseActivity;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class DmListPreferenceActivity extends DmBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    public static final int REQUEST_CODE = 0x3EA;

    /* title data */
    @InjectView(R.id.title)
    TextView mTitleView;
    @InjectView(R.id.description)
    TextView mDescView;

    /* layout component */
    @InjectView(android.R.id.list)
    ListView listView;

    @InjectView(R.id.back)
    ImageView backButton;

    @Inject
    LayoutInflater inflater;

    ListPreferenceAdapter adapter;
    /**
     * These are the drawables for the unchecked and checked radio indicator on each row.
     */
    int normalRes;
    int pressedRes;
    /**
     * Set by the first tap; onClick and onBackPressed call onExit only when it is true.
     */
    boolean isSelected = false;

    SharedPreferences setting = null;
    String key = "";
    CharSequence[] entries = null;
    CharSequence[] entryValues = null;
    String defaultValue = "";
    /**
     * The index of the checked row. It stays -1 until getView binds the row matching the stored
     * value, or the user taps a row.
     */
    int selected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* preference data */
        String title = getIntent().getStringExtra("title");
        String desc = getIntent().getStringExtra("description");
        key = getIntent().getStringExtra("key");
        entries = getIntent().getCharSequenceArrayExtra("entries");
        entryValues = getIntent().getCharSequenceArrayExtra("entryValues");
        defaultValue = getIntent().getStringExtra("defaultValue");
        normalRes = R.drawable.nana_common_radiobutton_unchecked;
        pressedRes = R.drawable.nana_common_radiobutton_select;
        setting = PrefsManager.getInstance().getPreferences();
        // The stored value wins, and the intent's default applies only when the key has no stored
        // value.
        defaultValue = setting.getString(key, defaultValue);
        /* layout preference */
        setContentView(R.layout.dm_preference_layout);

        List<String> objects = new ArrayList<String>();
        // entries must be non-null, and each one becomes a row. Its length sets the row count, and
        // entryValues is indexed by the same positions.
        for (int i = 0; i < entries.length; i++) {
            objects.add(entries[i].toString());
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 21 dp top margin is converted to pixels; at density 2.0 this gives 42 px.
        params.topMargin = (int) (21 * getResources().getDisplayMetrics().density);
        listView.setLayoutParams(params);
        adapter = new ListPreferenceAdapter(this, objects);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        mTitleView.setText(title);
        if (!TextUtils.isEmpty(desc)) {
            mDescView.setVisibility(View.VISIBLE);
            mDescView.setText(desc);
        }
    }

    /**
     * Puts the key and the value at the selected index into the result intent, with the result
     * code RESULT_CANCELED.
     */
    private void onExit() {
        Intent intent = new Intent();
        intent.putExtra("key", key);
        intent.putExtra("value", entryValues[selected]);
        setResult(Activity.RESULT_CANCELED, intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
            View view, int position, long id) {

        // When nothing has been checked yet, the tapped row counts as the old row, so only the
        // tapped row is touched below.
        if (selected == -1) {
            selected = position;
        }

        // getChildAt counts only on-screen children, so the first visible position is subtracted.
        // For example, selected 7 with first visible 5 gives child 2. Null means the old row is
        // off screen; it is corrected when rebound, through defaultValue.
        View oldRow = parent.getChildAt(selected - parent.getFirstVisiblePosition());
        if (oldRow != null) {
            ImageView checkView = (ImageView) oldRow.findViewById(
                    R.id.dm_preference_widget);
            checkView.setBackgroundResource(normalRes);
        }
        selected = position;
        // Updating defaultValue makes getView mark the new row when rows are rebound or recycled.
        defaultValue = entryValues[selected].toString();
        ImageView checkedView = (ImageView) view.findViewById(R.id.dm_preference_widget);
        checkedView.setBackgroundResource(pressedRes);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(key, entryValues[selected].toString());
        PrefsUtil.apply(editor);
        isSelected = true;
    }

    class ListPreferenceAdapter extends ArrayAdapter<String> {

        public ListPreferenceAdapter(Context context, List<String> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView != null) {
                view = convertView;
            } else {
                view = inflater.inflate(R.layout.dm_preference, null);
            }

            TextView textView = (TextView) view.findViewById(android.R.id.title);
            textView.setText(entries[position]);
            View summary = view.findViewById(android.R.id.summary);
            summary.setVisibility(View.GONE);

            ImageView checkView = (ImageView) view.findViewById(R.id.dm_preference_widget);
            checkView.setVisibility(View.VISIBLE);
            // Binding the row whose value equals defaultValue also moves selected to it, so
            // selected follows the stored value as rows appear.
            if (defaultValue != null) {
                if (entryValues[position].toString().equals(defaultValue)) {
                    selected = position;
                    checkView.setBackgroundResource(pressedRes);
                } else
                    checkView.setBackgroundResource(normalRes);
            } else {
                checkView.setBackgroundResource(normalRes);
            }
            View divider = view.findViewById(R.id.divider);
            // The divider is hidden under the last row only.
            if (position == getCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        if (isSelected) {
            onExit();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (isSelected) {
            onExit();
        }
        finish();
    }
}
