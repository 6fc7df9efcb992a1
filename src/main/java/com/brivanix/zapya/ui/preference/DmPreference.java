/*
 * A plain preference drawn with a custom row layout, whose divider is hidden when the position
 * attribute is 2 or 3 and shown otherwise.
 */
package com.brivanix.zapya.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.brivanix.zapya.R;

public class DmPreference extends Preference {
	/**
	 * The same three key strings appear in DmPreference2.
	 */
	public static String[] preferenceKeys = { "dm_pref_clear_cache",
			"dm_pref_check_update_now", "dm_check_set" };

	private View itemView;
	private int position = 1;

	public DmPreference(Context context) {
		super(context);
		readAttributes(null);
	}

	public DmPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public DmPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray tr = getContext().obtainStyledAttributes(attrs,
				R.styleable.DmPreference);
		// Without the attribute the default 0 applies, which replaces the field's initial 1.
		position = tr.getInt(R.styleable.DmPreference_position, 0);

		tr.recycle();
		setLayoutResource(R.layout.dm_preference);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		itemView = view;
		View divider = view.findViewById(R.id.divider);
		if (position == 2 || position == 3) {
			divider.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only stores the value; the divider changes when the row is next bound.
	 */
	public final void setPosition(int position) {
		this.position = position;
	}

}
