package com.brivanix.zapya.util;

import android.view.View;

import com.brivanix.zapya.view.DmQuickAction;
import com.brivanix.zapya.view.MenuItemSpec;

/**
 * Click handler for one quick-action menu entry. It closes the menu first, then reports the
 * entry's action id to the helper.
 */
class DmFeedItemHelper$3 implements View.OnClickListener {
    final DmFeedItemHelper helper;
    private final DmQuickAction menu;
    private final MenuItemSpec action;

    DmFeedItemHelper$3(final DmFeedItemHelper helper, final DmQuickAction menu, final MenuItemSpec action) {
        this.helper = helper;
        this.menu = menu;
        this.action = action;
    }

    @Override
    public void onClick(final View v) {
        this.menu.dismiss();
        final int id = this.action.getItemId();
        this.helper.onActionSelected(id);
    }
}
