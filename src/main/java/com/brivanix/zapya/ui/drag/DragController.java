package com.brivanix.zapya.ui.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs drag and drop between a dragged view and the registered drop targets. DmDragLayer hands
 * its touch events here; a drag starts with startDrag and ends when the finger is lifted.
 */
public class DragController {

    /** The drop action passed to onDrop for a drop made by dragging. */
    public static final int DROP_ACTION_DRAG = 1;

    /** The drag action passed to onDragStart. */
    public static final int DRAG_ACTION_MOVE = 0;

    /**
     * A receiver of drag events. Targets that are views get enter, over, exit and drop events
     * while the finger is over them; every target gets start and end.
     */
    public interface DropTarget {
        boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
                DmDragView dragView, Object dragInfo);

        void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
                DmDragView dragView, Object dragInfo, int dropAction);

        void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
                DmDragView dragView, Object dragInfo);

        void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
                DmDragView dragView, Object dragInfo);

        void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
                DmDragView dragView, Object dragInfo);

        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    private final Context mContext;
    private Handler mHandler;
    private final List<DropTarget> mDropTargets = new ArrayList<DropTarget>();
    private final List<DragItem> mDragItems = new ArrayList<DragItem>();

    private boolean mDragging;
    private float mMotionDownX;
    private float mMotionDownY;
    private DragSource mDragSource;
    private Object mDragInfo;
    private DmDragView mDragView;
    private DropTarget mLastDropTarget;
    private int mTouchOffsetX;
    private int mTouchOffsetY;
    private final Rect mRect = new Rect();
    private final int[] mLocation = new int[2];

    public DragController(Context context) {
        mContext = context;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * The handler that drop targets send their drop messages to.
     */
    public Handler getHandler() {
        return mHandler;
    }

    public void addDropTarget(DropTarget target) {
        if (!mDropTargets.contains(target)) {
            mDropTargets.add(target);
        }
    }

    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
        if (mLastDropTarget == target) {
            mLastDropTarget = null;
        }
    }

    public void addDragItem(DragItem item) {
        if (!mDragItems.contains(item)) {
            mDragItems.add(item);
        }
    }

    public void removeDragItem(DragItem item) {
        mDragItems.remove(item);
    }

    public boolean isDragging() {
        return mDragging;
    }

    /**
     * Starts dragging a copy of v; dragInfo goes to the drop target. The copy is placed where v
     * was touched last.
     */
    public void startDrag(View v, Object dragInfo) {
        if (mDragging) {
            return;
        }
        v.getLocationOnScreen(mLocation);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(bitmap));
        mTouchOffsetX = (int) mMotionDownX - mLocation[0];
        mTouchOffsetY = (int) mMotionDownY - mLocation[1];
        mDragSource = v instanceof DragSource ? (DragSource) v : null;
        mDragInfo = dragInfo;
        mDragging = true;
        for (DropTarget target : new ArrayList<DropTarget>(mDropTargets)) {
            target.onDragStart(mDragSource, dragInfo, DRAG_ACTION_MOVE);
        }
        mDragView = new DmDragView(mContext, bitmap, mTouchOffsetX, mTouchOffsetY);
        mDragView.show(v.getWindowToken(), (int) mMotionDownX, (int) mMotionDownY);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            mMotionDownX = ev.getRawX();
            mMotionDownY = ev.getRawY();
            mLastDropTarget = null;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mDragging) {
                drop((int) ev.getRawX(), (int) ev.getRawY(), action == MotionEvent.ACTION_UP);
            }
        }
        return mDragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return false;
        }
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mMotionDownX = x;
            mMotionDownY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            mDragView.move(x, y);
            DropTarget target = findDropTarget(x, y);
            if (target != mLastDropTarget && mLastDropTarget != null) {
                mLastDropTarget.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY,
                        mDragView, mDragInfo);
            }
            if (target != null) {
                if (target != mLastDropTarget) {
                    target.onDragEnter(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY,
                            mDragView, mDragInfo);
                } else {
                    target.onDragOver(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY,
                            mDragView, mDragInfo);
                }
            }
            mLastDropTarget = target;
            break;
        case MotionEvent.ACTION_UP:
            drop(x, y, true);
            break;
        case MotionEvent.ACTION_CANCEL:
            drop(x, y, false);
            break;
        }
        return true;
    }

    public boolean dispatchUnhandledMove(View focused, int direction) {
        // Focus moves are swallowed while a drag is running.
        return mDragging;
    }

    private void drop(int x, int y, boolean accept) {
        DropTarget target = findDropTarget(x, y);
        if (mLastDropTarget != null && mLastDropTarget != target) {
            mLastDropTarget.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView,
                    mDragInfo);
        }
        if (accept && target != null) {
            target.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
            if (target.acceptDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView,
                    mDragInfo)) {
                target.onDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo,
                        DROP_ACTION_DRAG);
            }
        }
        endDrag();
    }

    private void endDrag() {
        mDragging = false;
        mLastDropTarget = null;
        if (mDragView != null) {
            mDragView.remove();
            mDragView = null;
        }
        mDragInfo = null;
        mDragSource = null;
        for (DropTarget target : new ArrayList<DropTarget>(mDropTargets)) {
            target.onDragEnd();
        }
    }

    /**
     * The shown target view under the screen point (x, y), or null.
     */
    private DropTarget findDropTarget(int x, int y) {
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = mDropTargets.get(i);
            if (!(target instanceof View)) {
                continue;
            }
            View view = (View) target;
            if (target instanceof DmDropTargetView && ((DmDropTargetView) target).dropArea != null) {
                view = ((DmDropTargetView) target).dropArea;
            }
            if (!view.isShown()) {
                continue;
            }
            view.getLocationOnScreen(mLocation);
            mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(),
                    mLocation[1] + view.getHeight());
            if (mRect.contains(x, y)) {
                return target;
            }
        }
        return null;
    }
}
