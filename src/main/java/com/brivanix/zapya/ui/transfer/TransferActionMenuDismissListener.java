/*
 * Forwards the popup's dismiss event to the menu's onPopupDismissed.
 */
package com.brivanix.zapya.ui.transfer;

import android.widget.PopupWindow;

class TransferActionMenuDismissListener implements PopupWindow.OnDismissListener {
    private final TransferActionMenu menu;

    TransferActionMenuDismissListener(TransferActionMenu menu) {
        this.menu = menu;
    }

    public void onDismiss() {
        menu.onPopupDismissed();
    }
}
