/*
 * ViewDragHelper callback for DragLayout that lets only vg_main be dragged vertically between 0
 * and range. It keeps maintop as the shared vertical offset, clamps it and relays it through
 * dispatchDragEvent. On release it opens or closes the layout from the fling direction or, without
 * a fling, from how far maintop has travelled.
 */
package com.brivanix.zapya.view;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

class DragCallback extends ViewDragHelper.Callback {

    final DragLayout dragLayout;

    DragCallback(DragLayout dragLayout) {
        this.dragLayout = dragLayout;
    }

    @Override
    public boolean tryCaptureView(View view, int pointerId) {
        return (view == dragLayout.vg_main);// 只有主View可以拖拽
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        return dragLayout.width;
    }

    @Override
    public int getViewVerticalDragRange(View child) {
        return dragLayout.height;
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        // Bounds are tested on the tracked maintop plus this move's dy. With range 600 and maintop
        // 590, a dy of 20 returns 600.
        if (dragLayout.maintop + dy < 0) {
            return 0;
        } else if (dragLayout.maintop + dy > dragLayout.range) {
            return dragLayout.range;
        } else
            return top;
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        if (changedView == dragLayout.vg_main) {
            dragLayout.maintop = top;
        } else {
            // For any other child, the reported top is added to maintop instead of replacing it.
            dragLayout.maintop += top;
        }

        if (dragLayout.maintop < 0) {
            dragLayout.maintop = 0;
        } else if (dragLayout.maintop > dragLayout.range) {
            dragLayout.maintop = dragLayout.range;
        }
        // When vg_top moves, it is pinned back at the origin and vg_main is laid out at maintop
        // instead.
        if (changedView == dragLayout.vg_top) {
            dragLayout.vg_top.layout(0, 0, dragLayout.width, dragLayout.height);

            dragLayout.vg_main.layout(0, dragLayout.maintop, dragLayout.width, dragLayout.maintop + dragLayout.height);
        }

        dragLayout.dispatchDragEvent(dragLayout.maintop);
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        super.onViewReleased(releasedChild, xvel, yvel);
        if (yvel > 0) {
            // 向下滑
            dragLayout.open();
        } else if (yvel < 0) {
            // 向上滑
            dragLayout.close();
        } else {
            // 停手时
            if (releasedChild == dragLayout.vg_main && dragLayout.maintop > dragLayout.range * 0.3) {
                dragLayout.open();
            } else if (releasedChild == dragLayout.vg_top && dragLayout.maintop > dragLayout.range * 0.7) {
                dragLayout.open();
            } else {
                dragLayout.close();
            }
        }
    }
}
