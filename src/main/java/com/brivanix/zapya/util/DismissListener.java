/*
 * Click handler that closes the dialog given to its constructor, whichever view was clicked.
 */
package com.brivanix.zapya.util;

import android.app.Dialog;
import android.view.View;

class DismissListener implements View.OnClickListener {

    final UserActionExecutor executor;

    private final Dialog dialog;

    DismissListener(UserActionExecutor executor, Dialog dialog) {
        this.executor = executor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
