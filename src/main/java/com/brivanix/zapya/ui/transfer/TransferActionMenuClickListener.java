/*
 * Handles a click on one entry of a quick-action popup by closing the popup first, then passing
 * the entry's action and its target view to the menu.
 */
package com.brivanix.zapya.ui.transfer;

import android.view.View;

import com.brivanix.zapya.view.MenuItemSpec;
import com.brivanix.zapya.ui.quickactionbar.QuickActionPopup;

class TransferActionMenuClickListener implements View.OnClickListener {
    private final QuickActionPopup qa;
    private final TransferActionMenu menu;
    private final MenuItemSpec action;
    private final View view;

    TransferActionMenuClickListener(QuickActionPopup qa, TransferActionMenu menu, MenuItemSpec action, View view) {
        this.qa = qa;
        this.menu = menu;
        this.action = action;
        this.view = view;
    }

    public void onClick(View clicked) {
        // Dismissing first also fires the popup's dismiss listener, if one is set, before the
        // action runs.
        this.qa.dismiss();
        this.menu.doAction(this.action, this.view);
    }
}
