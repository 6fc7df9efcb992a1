/*
 * Click handler for the positive button of the same cancel dialog. It does nothing, so the click
 * only closes the dialog.
 */
package com.brivanix.zapya.object;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final ItemActionHandler owner;

    DismissListener(ItemActionHandler itemActionHandler) {
        this.owner = itemActionHandler;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
