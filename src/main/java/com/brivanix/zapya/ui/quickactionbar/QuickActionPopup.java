package com.brivanix.zapya.ui.quickactionbar;

import android.view.View;

import com.brivanix.zapya.view.DmQuickAction;

/**
 * The action menu of an item view. STYLE_BELOW opens it under the anchor (heads at the top of the
 * screen), STYLE_CENTER from the middle of the anchor (list rows).
 */
public class QuickActionPopup extends DmQuickAction {

	public static final int STYLE_BELOW = 1;
	public static final int STYLE_CENTER = 2;

	private final int style;

	public QuickActionPopup(View anchor, int style) {
		super(anchor);
		this.style = style;
	}

	public void addActionItem(QuickActionItem item) {
		addEntry(item);
	}

	public void show() {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		if (style == STYLE_BELOW) {
			show(location[1] + anchor.getHeight());
		} else {
			show(location[1] + anchor.getHeight() / 2);
		}
	}
}
