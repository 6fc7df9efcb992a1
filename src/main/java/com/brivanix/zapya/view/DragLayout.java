/*
 * A two-child container where the second child slides vertically over the first, between offset 0
 * (closed) and the first child's height (open). It is driven by a ViewDragHelper. Touches are
 * intercepted only for mostly vertical scrolls, and, when a list is attached, only while that list
 * is at its top or the layout is not closed. Each reported drag offset is turned into a fraction
 * of the range that animates the underlying panel, is passed to the DragListener and raises open
 * or close events on state changes. open and close either animate through the drag helper or jump
 * directly.
 */
package com.brivanix.zapya.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brivanix.library.common.util.DebugLog;
import com.nineoldandroids.view.ViewHelper;

public class DragLayout extends FrameLayout {
    public static final int ANIMATION_MODE_UP = 1;
    public static final int ANIMATION_MODE_DOWN = 2;
    /**
     * Measured size of vg_main, taken in onSizeChanged and used for both children in onLayout.
     */
    int height;
    int width;
    RelativeLayout vg_top;
    RelativeLayout vg_main;
    /**
     * Current top offset of vg_main, from 0 to range. onLayout places vg_main there, and getStatus
     * derives the state from it.
     */
    int maintop;
    /**
     * Drag distance: the measured height of vg_top.
     */
    int range;
    private ViewDragHelper dragHelper;
    private ViewDragHelper.Callback dragHelperCallback;
    private DragListener dragListener;
    private GestureDetectorCompat gestureDetector;
    private AbsListView listView;
    private boolean dragable = true;
    private DragStatus status = DragStatus.Close;
    /**
     * Set only from outside; onConfigurationChanged reopens the layout in portrait when it equals
     * Open.
     */
    private DragStatus lastStatus;
    private int animateMode = ANIMATION_MODE_DOWN;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelperCallback = new DragCallback(this);
        gestureDetector = new GestureDetectorCompat(context, new YScrollDetector());
        dragHelper = ViewDragHelper.create(this, dragHelperCallback);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order is fixed: index 0 is the panel revealed underneath, index 1 is the sliding
        // main view. Both must be RelativeLayouts.
        vg_top = (RelativeLayout) getChildAt(0);
        vg_main = (RelativeLayout) getChildAt(1);
        vg_top.setClickable(true);
        vg_main.setClickable(true);
    }

    public ViewGroup getVg_main() {
        return vg_main;
    }

    public ViewGroup getvg_top() {
        return vg_top;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        width = vg_main.getMeasuredWidth();
        height = vg_main.getMeasuredHeight();
        range = vg_top.getMeasuredHeight();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Uses the cached status field, not getStatus. In landscape any state other than Close
        // animates closed; in portrait the layout reopens only if dragging is enabled and
        // lastStatus is Open.
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!dragable) {
                return;
            }
            if (lastStatus == DragStatus.Open) {
                open();
            }

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (status != DragStatus.Close) {
                close();
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bounds passed in are ignored. vg_top is placed at the origin with vg_main's size,
        // and vg_main is shifted down by maintop.
        vg_top.layout(0, 0, width, height);
        vg_main.layout(0, maintop, width, maintop + height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With a list attached, interception is considered only while the list is at its top or
        // the layout is not closed; otherwise the list keeps its own scrolling. Because of &&, the
        // gesture detector only sees events the drag helper already wants to intercept, and
        // YScrollDetector then requires the scroll to be at least as vertical as horizontal.
        if (!dragable) {
            return false;
        }
        boolean result = false;
        if (listView != null) {
            if (isAtTop() || status != DragStatus.Close) {
                if (shouldInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev)) {
                    result = true;
                }
            }
        } else {
            if (shouldInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev)) {
                result = true;
            }
        }

        return result;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 交给ViewDragHelper解析
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns true so this view keeps receiving the rest of the gesture. Errors from
        // the drag helper are printed, and the event still counts as consumed.
        return true;
    }

    private boolean shouldInterceptTouchEvent(MotionEvent ev) {

        try {
            // An ArrayIndexOutOfBoundsException from the helper is logged and treated as no
            // interception.
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException e) {
            DebugLog.error("View", e.getMessage());
        }
        return false;
    }

    /**
     * Everything here, the top-panel animation included, runs only when a listener is set.
     * Example: range 400 and top 200 give percent 0.5; in down mode vg_top is then shifted left by
     * width/4.6, scaled to 0.75 and drawn at alpha 0.5. getStatus recomputes status, so onOpen or
     * onClose fire only when the state changes.
     */
    void dispatchDragEvent(int top) {
        if (dragListener != null) {

            float percent = top / (float) range;
            if (animateMode == ANIMATION_MODE_DOWN) {
                animateViewDown(percent);
            } else if (animateMode == ANIMATION_MODE_UP) {
                animateViewUp(percent);
            }

            dragListener.onDragPosition(top, range);
            dragListener.onDragPercent(percent);
            DragStatus previous = status;
            if (previous != getStatus()) {
                if (status == DragStatus.Close) {
                    dragListener.onClose();
                } else if (status == DragStatus.Open) {
                    dragListener.onOpen();
                }
            }

        }
    }

    private void animateViewDown(float percent) {
        // At percent 0 the panel sits width/2.3 to the left, at half scale and invisible; at
        // percent 1 it is in place, full size and opaque.
        ViewHelper.setTranslationX(vg_top, -vg_top.getWidth() / 2.3f + vg_top.getWidth() / 2.3f * percent);
        ViewHelper.setScaleX(vg_top, 0.5f + 0.5f * percent);
        ViewHelper.setScaleY(vg_top, 0.5f + 0.5f * percent);
        ViewHelper.setAlpha(vg_top, percent);
    }

    private void animateViewUp(float percent) {
        // Same ramp along Y, but only the horizontal scale changes.
        ViewHelper.setTranslationY(vg_top, -vg_top.getHeight() / 2.3f + vg_top.getHeight() / 2.3f * percent);
        ViewHelper.setScaleX(vg_top, 0.5f + 0.5f * percent);
        ViewHelper.setAlpha(vg_top, percent);

    }

    @Override
    public void computeScroll() {
        // Keeps requesting frames while a smoothSlideViewTo started by open or close is still
        // settling.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public DragStatus getStatus() {
        // Also writes the status field, which dispatchDragEvent relies on to detect transitions.
        // Any offset strictly between 0 and range is Drag.
        if (maintop == 0) {
            status = DragStatus.Close;
        } else if (maintop == range) {
            status = DragStatus.Open;
        } else {
            status = DragStatus.Drag;
        }
        return status;
    }

    public void open() {
        open(true);
    }

    public void open(boolean anim) {
        // The animated path moves vg_main to range through the drag helper. The immediate path
        // sets maintop, lays out vg_main and reports the drag directly.
        if (anim) {
            if (dragHelper.smoothSlideViewTo(vg_main, 0, range)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            maintop = range;
            vg_main.layout(0, range, width, range + height);
            dispatchDragEvent(range);
        }
    }

    public void close() {
        close(true);
    }

    public void close(boolean anim) {

        if (anim) {
            if (dragHelper.smoothSlideViewTo(vg_main, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            maintop = 0;
            vg_main.layout(0, 0, width, height);
            dispatchDragEvent(0);
        }
    }

    public AbsListView getListView() {
        return listView;
    }

    public void setListView(AbsListView listView) {
        // The list gets a touch listener that returns false, so it still handles its own touches.
        // listView must not be null.
        listView.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        this.listView = listView;
    }

    private boolean isAtTop() {
        // The list is at its top when the first visible item is position 0 with its top at 0. For
        // example, position 0 with top −10 gives 10, which is not at top. With no children the
        // list counts as at top.
        View view = listView.getChildAt(0);

        if (view != null) {

            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int top = view.getTop();
            top = -top;
            if (top + firstVisiblePosition * view.getHeight() != 0) {
                return false;
            }

        }

        return true;
    }

    public boolean isDragable() {
        return dragable;
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    public DragStatus getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(DragStatus lastStatus) {
        this.lastStatus = lastStatus;
    }

    public enum DragStatus {
        Drag, Open, Close
    }

    public int getAnimateMode() {
        return animateMode;
    }

    public void setAnimateMode(int animateMode) {
        this.animateMode = animateMode;
    }


    public interface DragListener {
        public void onClose();

        public void onOpen();

        public void onDragPercent(float percent);

        public void onDragPosition(int top, int range);
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // True when the scroll is at least as vertical as it is horizontal.
            return (Math.abs(distanceX) <= Math.abs(distanceY));
        }
    }

}
