/*
 * Dismiss listener for a PopupWindow that writes a stored alpha back to a host window, so that
 * window's transparency returns to the value captured when the listener was built.
 */
package com.brivanix.zapya.util;

import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

class ListDialogDismissListener implements PopupWindow.OnDismissListener {

    ListDialogDismissListener(final Window window, final float defaultWindowAlpha) {
        this.window = window;
        this.alpha = defaultWindowAlpha;
    }

    private final Window window;
    private final float alpha;

    @Override
    public void onDismiss() {
        // Changes to window attributes only take effect through setAttributes, so the params are
        // read, edited and written back.
        final WindowManager.LayoutParams layoutParams = this.window.getAttributes();
        layoutParams.alpha = this.alpha;
        this.window.setAttributes(layoutParams);
    }
}
