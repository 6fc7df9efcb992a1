/*
 * Behaves like DmPreference but with the dm_preference2 row layout: the position attribute, read
 * once at construction, hides the divider for values 2 and 3.
 */
package com.brivanix.zapya.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.brivanix.zapya.R;

public class DmPreference2 extends Preference {
	public static String[] preferenceKeys = { "dm_pref_clear_cache",
			"dm_pref_check_update_now", "dm_check_set" };

	private View itemView;
	private int position = 1;

	public DmPreference2(Context context) {
		super(context);
		readAttributes(null);
	}

	public DmPreference2(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public DmPreference2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray tr = getContext().obtainStyledAttributes(attrs,
				R.styleable.DmPreference);
		// Without the attribute the default 0 applies, which replaces the field's initial 1.
		position = tr.getInt(R.styleable.DmPreference_position, 0);
		tr.recycle();
		setLayoutResource(R.layout.dm_preference2);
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
	 * Position 0 shows the divider, but only once the row is bound again; the current view is left
	 * unchanged.
	 */
	public final void resetPosition() {
		position = 0;
	}
}
