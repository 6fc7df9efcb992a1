package com.brivanix.zapya.object;

import android.view.View;

import com.brivanix.zapya.view.DmQuickAction;
import com.brivanix.zapya.view.MenuItemSpec;

class DmTransItemInfo$1 implements View.OnClickListener {
	final QuickMenu outer;
	private final DmQuickAction quickAction;
	private final QuickMenu item;
	private final MenuItemSpec action;
	private final View view;

	DmTransItemInfo$1(QuickMenu paramQuickMenu, DmQuickAction paramDmQuickAction, QuickMenu paramQuickMenu1, MenuItemSpec paramMenuAction, View paramView) {
		outer = paramQuickMenu;
		quickAction = paramDmQuickAction;
		item = paramQuickMenu1;
		action = paramMenuAction;
		view = paramView;
	}

	/**
	 * Closes the popup before running the chosen action, so the action always runs with the menu
	 * already gone.
	 */
	public void onClick(View paramView) {
		quickAction.dismiss();
		item.performAction(action);
	}
}
