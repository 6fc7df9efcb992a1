/*
 * Hands touch, key and focus-move handling for its subtree to a DragController once one is set,
 * and behaves as a plain RelativeLayout before that.
 */
package com.brivanix.zapya.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class DmDragLayer extends RelativeLayout {

    @SuppressWarnings("unused")
    public DmDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    DragController mDragController;

    public void setDragController(DragController controller) {
        mDragController = controller;
    }

    /**
     * While a drag is in progress every key event is consumed here and reaches no child.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mDragController != null) {
            if (mDragController.isDragging()) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * With a controller set, interception, touch and unhandled moves all return its result without
     * consulting the RelativeLayout handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragController != null ? mDragController.onInterceptTouchEvent(ev)
                : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mDragController != null ? mDragController.onTouchEvent(ev) : super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mDragController != null ? mDragController.dispatchUnhandledMove(focused, direction)
                : super.dispatchUnhandledMove(focused, direction);
    }
}
