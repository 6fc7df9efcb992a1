package com.brivanix.zapya.ui.transfer;

import android.view.View;

import com.brivanix.zapya.view.MenuItemSpec;
import com.brivanix.zapya.ui.quickactionbar.QuickActionPopup;

class TransferActionMenuClickListener implements View.OnClickListener {
    private final QuickActionPopup qa;
    private final TransferActionMenu finalInfo;
    private final MenuItemSpec action;
    private final View view;

    TransferActionMenuClickListener(QuickActionPopup qa, TransferActionMenu finalInfo, MenuItemSpec action, View view) {
        this.qa = qa;
        this.finalInfo = finalInfo;
        this.action = action;
        this.view = view;
    }

    /**
     * Dismisses the popup before running the action. The action receives the view captured at
     * construction, not the clicked menu entry.
     */
    public void onClick(View clicked) {
        this.qa.dismiss();
        this.finalInfo.doAction(this.action, this.view);
    }
}
