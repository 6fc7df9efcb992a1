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
            public boolean onTouch(View view, MotionEvent motionevent) {
                boolean flag = true;
                int i = (int) motionevent.getX();
                int j = (int) motionevent.getY();
                // Coordinates are relative to the content view, so a negative x or y is already
                // outside.
                if (motionevent.getAction() == MotionEvent.ACTION_DOWN && (i < 0 || i >= popupWindow.getContentView().getWidth() || j < 0 || j >= popupWindow.getContentView().getHeight()))
                    dismiss();
                else if (motionevent.getAction() == MotionEvent.ACTION_OUTSIDE)
                    dismiss();
                else
                    flag = false;
                return flag;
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
