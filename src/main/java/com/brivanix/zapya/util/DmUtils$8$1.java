/*
 * Click handler that dismisses the Dialog it was built with, whatever view was tapped.
 */
package com.brivanix.zapya.util;

import android.app.Dialog;
import android.view.View;

class DmUtils$8$1 implements View.OnClickListener {

    DmUtils$8$1(final DmUtilsDialogHelper dialogHelper, final Dialog dialog) {
        this.dialogHelper = dialogHelper;
        this.dialog = dialog;
    }

    final DmUtilsDialogHelper dialogHelper;
    private final Dialog dialog;

    @Override
    public void onClick(final View v) {
        this.dialog.dismiss();
    }
}
