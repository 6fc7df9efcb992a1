/*
 * Click handler for the negative button of the cancel dialog built in
 * ItemActionHandler.confirmCancel. It sends the paused state for that item.
 */
package com.brivanix.zapya.object;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener {
    final ItemActionHandler owner;

    ConfirmCancelListener(ItemActionHandler itemActionHandler) {
        this.owner = itemActionHandler;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        this.owner.sendPauseCommand(true);
    }
}
