/*
 * A preference category whose only change is its own header layout; each constructor sets it right
 * after the superclass call, so every creation path uses the same layout.
 */
package com.brivanix.zapya.ui.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

import com.brivanix.zapya.R;

public class DmPreferenceCategory extends PreferenceCategory {

	public DmPreferenceCategory(Context context) {
		super(context);
		setLayoutResource(R.layout.dm_preference_category);
	}

	public DmPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.dm_preference_category);
	}

	public DmPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.dm_preference_category);
	}
}
