package com.brivanix.zapya.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Takes the picked date (the picker's month is 0-11) and saves it as the birthday.
 */
class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {
    final UserDetailEditActivity activity;

    BirthdayDateSetListener(UserDetailEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        activity.newYear = year;
        activity.newMonth = monthOfYear + 1;
        activity.newDay = dayOfMonth;
        activity.saveBirthday();
    }
}
