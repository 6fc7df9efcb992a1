/*
 * Click listener that cancels the given ReturnHPageDialog, which runs any cancel listener the
 * dialog has and then dismisses it.
 */
package com.brivanix.zapya.util;

import android.view.View;

class ReturnDialogCancelListener implements View.OnClickListener {

    ReturnDialogCancelListener(final ReturnHPageDialog returnHPageDialog) {
        this.dialog = returnHPageDialog;
    }

    private final ReturnHPageDialog dialog;

    @Override
    public void onClick(final View v) {
        this.dialog.cancel();
    }
}
