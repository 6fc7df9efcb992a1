/*
 * Dialog click listener that dismisses the dialog whichever button was pressed; it keeps the
 * ItemActionHandler it was built with in owner.
 */
package com.brivanix.zapya.object;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final ItemActionHandler owner;

    DismissDialogListener(ItemActionHandler itemActionHandler) {
        owner = itemActionHandler;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
