package com.brivanix.zapya.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * The birthday picked becomes the profile's new birthday (saved as yyyy-MM-dd) and counts as a
 * change.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
	private final UserProfileEditActivity activity;

	DateSetListener(UserProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		activity.dateText = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
		activity.dateView.setText(activity.dateText);
		activity.isChanged.add("birthdayChanged");
		activity.doneBtn.setEnabled(true);
	}
}
