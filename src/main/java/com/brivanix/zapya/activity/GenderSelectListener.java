package com.brivanix.zapya.activity;

import android.content.DialogInterface;

/**
 * The gender list: entry 0 is male, 1 female. The choice is shown as a change.
 */
class GenderSelectListener implements DialogInterface.OnClickListener {
    private static final int UPDATE_USER_GENDER = 16;

    final UserDetailEditActivity activity;

    GenderSelectListener(UserDetailEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.newGender = which == 1 ? "f" : "m";
        activity.changedSize.add("genderChanged");
        activity.updateui(UPDATE_USER_GENDER, activity.newGender);
        dialog.dismiss();
    }
}
