package com.brivanix.zapya.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup around a content view that closes on a touch outside that view.
 */
public class DmCustomPopupWindow {

    final PopupWindow popupWindow;

    public DmCustomPopupWindow(View contentView) {
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // A press that starts beyond the content view bounds, or an ACTION_OUTSIDE event,
        // dismisses the popup through this wrapper.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean handled = true;
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Coordinates are relative to the content view, so a negative x or y is already
                // outside.
                if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= popupWindow.getContentView().getWidth() || y < 0 || y >= popupWindow.getContentView().getHeight()))
                    dismiss();
                else if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                    dismiss();
                else
                    handled = false;
                return handled;
            }
        });
    }

    public void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
