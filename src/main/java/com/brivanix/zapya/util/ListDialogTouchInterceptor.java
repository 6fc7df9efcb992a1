/*
 * Touch filter for a PopupWindow that decides, event by event, whether to close the popup and
 * consume the event or pass it on.
 */
package com.brivanix.zapya.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Closes the popup when a press starts outside its content view (ACTION_DOWN) or when
 * ACTION_OUTSIDE arrives.
 */
class ListDialogTouchInterceptor implements View.OnTouchListener {

    ListDialogTouchInterceptor(final PopupWindow popup) {
        this.popupWindow = popup;
    }

    private final PopupWindow popupWindow;

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Coordinates are relative to the touched view, so a point below 0, or at or past the
        // content view's width or height, lies outside; with a width of 300, x = 300 dismisses and
        // x = 299 does not.
        final int x = (int)event.getX();
        final int y = (int)event.getY();
        boolean handled = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= this.popupWindow.getContentView().getWidth() || y < 0 || y >= this.popupWindow.getContentView().getHeight())) {
            this.popupWindow.dismiss();
        }
        else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            this.popupWindow.dismiss();
        }
        else {
            // Returning false leaves every other event, such as moves inside the content, to
            // normal handling.
            handled = false;
        }
        return handled;
    }
}
