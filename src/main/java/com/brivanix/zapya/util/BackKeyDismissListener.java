/*
 * On a completed Back press, meaning tracked and not canceled, sets mShowing on the dialog's
 * superclass to true by reflection, then dismisses the dialog and consumes the key. A failed
 * reflection is only logged. Other keys return false so default handling continues.
 */
package com.brivanix.zapya.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.brivanix.library.common.util.DebugLog;

import java.lang.reflect.Field;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.isTracking()
                && !event.isCanceled()) {
            try {
                Field field = dialog.getClass().getSuperclass()
                        .getDeclaredField("mShowing");
                field.setAccessible(true);
                // 将mShowing变量设为true
                field.set(dialog, true);
            } catch (Exception e) {
                DebugLog.debug("DmIconItemHelper", e.getMessage());
            }
            dialog.dismiss();
            return true;
        }

        return false;
    }
}
