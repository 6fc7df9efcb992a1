package com.brivanix.zapya.util;

import android.view.View;

import com.brivanix.zapya.view.DmQuickAction;
import com.brivanix.zapya.view.MenuAction;

/**
 * Click handler for one quick-action menu entry. It closes the menu first, then reports the
 * entry's action id to the helper.
 */
class DmFeedItemHelper$3 implements View.OnClickListener {
    final DmFeedItemHelper helper;
    private final DmQuickAction menu;
    private final MenuAction action;

    DmFeedItemHelper$3(final DmFeedItemHelper helper, final DmQuickAction menu, final MenuAction action) {
        this.helper = helper;
        this.menu = menu;
        this.action = action;
    }

    @Override
    public void onClick(final View v) {
        this.menu.dismiss();
        final int id = this.action.getActionId();
        this.helper.onActionSelected(id);
    }
}
