/*
 * Base for views that accept dropped items: it builds shared scale animations, finds the image and
 * bottom title children after inflation, accepts every drop and logs how each drop arrived.
 * Subclasses override the drag callbacks and call through to keep the logging and the background
 * reset on exit.
 */
package com.brivanix.zapya.ui.drag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.util.EventLogger;

public abstract class DmDropTargetView extends RelativeLayout implements
        DragController.DropTarget, DragItem {

    public View dropArea;
    protected TextView bottomTitle;
    protected TextView rightTitle;
    public ImageView image;

    public DmDropTargetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DmDropTargetView(Context context) {
        this(context, null, 0);
    }

    /**
     * All constructors end here; in the layout editor the animations are never built and stay
     * null.
     */
    public DmDropTargetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode())
            return;
        // Shrink runs from 1.2 to 1 around the view's center in 100 ms without fill, so the view
        // ends at normal size; enlarge runs from 1 to 1.2 in 200 ms with fill after, so it stays
        // 20 percent larger until shrunk.
        mShrinkAnimation = new ScaleAnimation(1.2f, 1, 1.2f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mShrinkAnimation.setDuration(100);
        mShrinkAnimation.setFillAfter(false);
        mEnlargeAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mEnlargeAnimation.setDuration(200);
        mEnlargeAnimation.setFillAfter(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode())
            return;
        image = (ImageView) findViewById(R.id.image_id);
        bottomTitle = (TextView) findViewById(R.id.dm_user_id);
        // Both children are required; a layout lacking either id fails inflation with
        // Resources.NotFoundException.
        if (image == null || bottomTitle == null) {
            throw new Resources.NotFoundException();
        }
        // By default the whole view is the drop area; subclasses may replace it.
        dropArea = this;
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, DmDragView dragView, Object dragInfo) {
        return true;
    }

    /**
     * Returns null, so no estimated drop location is offered.
     */
    public Rect estimateDropLocation(DragSource source, int x, int y,
            int xOffset, int yOffset, DmDragView dragView, Object dragInfo,
            Rect recycle) {
        return null;
    }

    /**
     * Drop actions other than the three logged values record nothing.
     */
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, DmDragView dragView, Object dragInfo, int dropAction) {
        // record how the item was dropped: 1 dragged, 2 thrown, 3 multi-touch
        if (dropAction == DragController.DROP_ACTION_DRAG) {
            EventLogger.getInstance(getContext()).logEvent("drag_drop");
        } else if (dropAction == 2) {
            EventLogger.getInstance(getContext()).logEvent("drag_throw");
        } else if (dropAction == 3) {
            EventLogger.getInstance(getContext()).logEvent("multi_touch");
        }
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset,
            int yOffset, DmDragView dragView, Object dragInfo) {

    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset,
            int yOffset, DmDragView dragView, Object dragInfo) {
    }

    /**
     * Resets the background to transparent whenever the drag leaves, whatever it was before.
     */
    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset,
            int yOffset, DmDragView dragView, Object dragInfo) {
        setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {

    }

    @Override
    public void onDragEnd() {
    }

    ScaleAnimation mShrinkAnimation ;

    ScaleAnimation mEnlargeAnimation;

    public TextView getRightTitle() {
        return rightTitle;
    }

    public ImageView getImage() {
        return image;
    }

    public TextView getBottomTitle() {
        return bottomTitle;
    }
}
