package com.brivanix.zapya.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Touch handler for one entry. On release it calls the click listener itself, unless the finger
 * moved beyond the entry plus the margin.
 */
class DmQuickAction$3 implements android.view.View.OnTouchListener
{
    private final android.view.View.OnClickListener listener;
    int position;
    private final LinearLayout container;
    boolean cancelled;

    private final boolean isLast;
    final DmQuickAction quickAction;

    DmQuickAction$3(DmQuickAction quickAction, int i, boolean flag, android.view.View.OnClickListener onclicklistener, LinearLayout linearlayout)
    {
        this.quickAction = quickAction;
        isLast = flag;
        listener = onclicklistener;
        container = linearlayout;
        position = i;
        cancelled = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        switch(motionevent.getAction())
        {
        case 2:
            int j2 = (int)motionevent.getX();
            int k2 = (int)motionevent.getY();
            // With margin 10 and an entry 100 wide, x from -10 to 109 still counts as inside.
            int margin = quickAction.margin;
            if(j2 < 0 - margin || j2 >= view.getWidth() + margin || k2 < 0 - margin || k2 >= view.getHeight() + margin)
            {
                quickAction.current.setPressed(false);
                cancelled = true;
            }
            break;

        // A new press clears the cancel flag left by the previous gesture.
        case 0: // '\0'
            cancelled = false;
            view.setPressed(true);
            if(position == 0 && quickAction.current == quickAction.first || isLast && quickAction.current == quickAction.last)
                quickAction.current.setPressed(true);
            break;

        case 1: // '\001'
            quickAction.current.setPressed(false);
            view.setPressed(false);
            if(!cancelled)
                listener.onClick(container);
            break;

        case 3: // '\003'
            quickAction.current.setPressed(false);
            break;
        }
        // Returning false leaves the event to the view's normal handling.
        return false;
    }
}
