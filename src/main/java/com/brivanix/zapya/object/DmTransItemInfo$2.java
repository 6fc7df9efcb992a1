package com.brivanix.zapya.object;

import android.widget.PopupWindow;

class DmTransItemInfo$2 implements PopupWindow.OnDismissListener {
	final QuickMenu outer;
	private final PopupWindow.OnDismissListener listener;

	DmTransItemInfo$2(QuickMenu paramQuickMenu, PopupWindow.OnDismissListener paramOnDismissListener) {
		outer = paramQuickMenu;
		listener = paramOnDismissListener;
	}

	/**
	 * Passes the dismissal on to the wrapped listener; with a null listener, dismissal does
	 * nothing more.
	 */
	public void onDismiss() {
		if (listener != null)
			listener.onDismiss();
	}
}
