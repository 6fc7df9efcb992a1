package com.brivanix.zapya.util;

import android.widget.PopupWindow;

/**
 * Passes any dismissal of the popup to the helper, whatever caused it.
 */
class DmFeedItemHelper$4 implements PopupWindow.OnDismissListener {
    final DmFeedItemHelper helper;

    DmFeedItemHelper$4(final DmFeedItemHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDismiss() {
        this.helper.onPopupDismissed();
    }
}
