package com.brivanix.zapya.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.brivanix.zapya.R;

public class DmCheckBoxPreference extends CheckBoxPreference implements
		CompoundButton.OnCheckedChangeListener {

	private View view;
	private int position = 1;
	
	public DmCheckBoxPreference(Context context) {
		super(context);
		init(null);
	}

	public DmCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public DmCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	private void init(AttributeSet attrs) {
		TypedArray tr = getContext().obtainStyledAttributes( attrs, R.styleable.DmPreference);
		// The attribute default is 0, which overrides the field's initial 1; positions 2 and 3
		// hide the divider.
		position = tr.getInt(R.styleable.DmPreference_position, 0);
		int style = tr.getInt(R.styleable.DmPreference_checkstyle, 0);
		tr.recycle();
		if (style == 1) {
			setWidgetLayoutResource(R.layout.dm_preference_checkbox_normal_widget);
		} else {
			setWidgetLayoutResource(R.layout.dm_preference_checkbox_widget);
		}
		setLayoutResource(R.layout.dm_preference);
	}
	@Override
	protected View onCreateView(ViewGroup parent) {
		view = super.onCreateView(parent);
		ImageView widget = (ImageView) view.findViewById(R.id.dm_preference_widget);
		widget.setVisibility(View.GONE);
		CheckBox checkbox = (CheckBox) view.findViewById(android.R.id.checkbox);
		checkbox.setOnCheckedChangeListener(this);
		return view;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		View divider = view.findViewById(R.id.divider);
		if (position == 2 || position == 3) {
			divider.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean checked) {
		// Skips calls where the box already matches the stored value, such as the one fired when a
		// veto flips the box back below, so that the revert does not recurse.
		if (isChecked() != checked) {
			if (callChangeListener(checked)) {
				setChecked(checked);
			} else {
				view.setChecked(!checked);
			}
		}
	}
	
	public void setPosition(int pos) {
		position = pos;
		// Before the first view exists only the field changes; other positions do not re-show the
		// divider here but take effect at the next bind.
		if (view != null) {
			if (pos == 2 || pos == 3) {
				View divider = view.findViewById(R.id.divider);
				divider.setVisibility(View.GONE);
			}
		}
	}
}
