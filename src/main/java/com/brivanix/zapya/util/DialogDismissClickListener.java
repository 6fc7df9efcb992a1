/*
 * Negative-button handler for the rename dialog: it forces the dialog's showing flag through
 * reflection and then dismisses the dialog.
 */
package com.brivanix.zapya.util;

import android.content.DialogInterface;

import com.brivanix.library.common.util.DebugLog;

import java.lang.reflect.Field;

final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // set the dialog's private "mShowing" flag before dismissing it
        try {
            // The field is looked up on the direct superclass of the runtime dialog class; if that
            // fails for any reason, the exception is logged and dismiss() below still runs.
            Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialogInterface, Boolean.valueOf(true));
        } catch (Exception e) {
            DebugLog.debug(TAG, e.getMessage());
        }
        dialogInterface.dismiss();
    }

    private static final String TAG = "DmIconItemHelper";
}
