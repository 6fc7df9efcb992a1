package com.brivanix.zapya.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * A press that starts beyond the content view bounds, or an ACTION_OUTSIDE event, dismisses the
 * popup through its wrapper.
 */
class DmCustomPopupWindow$1 implements View.OnTouchListener
{
    final DmCustomPopupWindow outer;

    DmCustomPopupWindow$1(DmCustomPopupWindow popup)
    {
        outer = popup;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        boolean flag = true;
        int i = (int)motionevent.getX();
        int j = (int)motionevent.getY();
        // Coordinates are relative to the content view, so a negative x or y is already outside.
        if (motionevent.getAction() == 0 && (i < 0 || i >= outer.popupWindow.getContentView().getWidth() || j < 0 || j >= outer.popupWindow.getContentView().getHeight()))
            outer.dismiss();
        else if (motionevent.getAction() == 4)
            outer.dismiss();
        else
            flag = false;
        return flag;
    }
}
