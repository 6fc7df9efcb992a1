/*
 * Mirrors a checkbox into the shared CommonUtils.checkState string, "checked" or "nocheck";
 * ReturnDialogConfirmListener later saves that string to preferences.
 */
package com.brivanix.zapya.util;

import android.widget.CompoundButton;

class ReturnDialogCheckListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            CommonUtils.checkState = "checked";
        }
        else {
            CommonUtils.checkState = "nocheck";
        }
    }
}
