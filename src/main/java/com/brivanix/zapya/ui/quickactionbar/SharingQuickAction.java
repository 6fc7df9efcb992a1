package com.brivanix.zapya.ui.quickactionbar;

import android.content.Context;
import android.view.View;

/**
 * The action column of a sharing item, shown next to its action button.
 */
public class SharingQuickAction extends QuickActionPopup {

	public SharingQuickAction(Context context, View anchor) {
		super(anchor, STYLE_BELOW);
	}
}
