package com.brivanix.zapya.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brivanix.zapya.R;

/**
 * Shows the picture to crop, fitted to the view, with a crop frame of a fixed aspect ratio on
 * top. Dragging inside the frame moves it; dragging its lower right corner resizes it.
 */
public class CropImageView extends ImageView {

    private final RectF mCropRect = new RectF();
    private final RectF mImageRect = new RectF();
    private final Paint mShadePaint = new Paint();
    private final Paint mFramePaint = new Paint();
    private final Drawable mResizeWidth;
    private final Drawable mResizeHeight;
    private float mAspect = 1f;
    private boolean mResizing;
    private float mLastX;
    private float mLastY;
    private final float mTouchSlop;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mShadePaint.setColor(0x88000000);
        mFramePaint.setColor(0xffff8a00);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(3f);
        mResizeWidth = getResources().getDrawable(R.drawable.camera_crop_width);
        mResizeHeight = getResources().getDrawable(R.drawable.camera_crop_height);
        mTouchSlop = 30 * getResources().getDisplayMetrics().density;
    }

    /**
     * The frame keeps width / height = aspectX / aspectY.
     */
    public void setAspect(float aspectX, float aspectY) {
        if (aspectX > 0 && aspectY > 0) {
            mAspect = aspectX / aspectY;
        }
        mCropRect.setEmpty();
        invalidate();
    }

    /**
     * The frame in the coordinates of the bitmap shown.
     */
    public Rect getCropRectInBitmap() {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        RectF r = new RectF(mCropRect);
        r.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    private boolean updateImageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return false;
        }
        mImageRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(mImageRect);
        mImageRect.offset(getPaddingLeft(), getPaddingTop());
        if (mCropRect.isEmpty()) {
            // Starts as the largest frame of the aspect within 4/5 of the picture, centred.
            float w = mImageRect.width() * 4 / 5;
            float h = w / mAspect;
            if (h > mImageRect.height() * 4 / 5) {
                h = mImageRect.height() * 4 / 5;
                w = h * mAspect;
            }
            mCropRect.set(mImageRect.centerX() - w / 2, mImageRect.centerY() - h / 2,
                    mImageRect.centerX() + w / 2, mImageRect.centerY() + h / 2);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!updateImageRect()) {
            return;
        }
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mShadePaint);
        canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
        canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mShadePaint);
        canvas.drawRect(mCropRect, mFramePaint);
        drawHandle(canvas, mResizeWidth, (int) mCropRect.right, (int) mCropRect.centerY());
        drawHandle(canvas, mResizeHeight, (int) mCropRect.centerX(), (int) mCropRect.bottom);
    }

    private void drawHandle(Canvas canvas, Drawable handle, int x, int y) {
        int w = handle.getIntrinsicWidth() / 2;
        int h = handle.getIntrinsicHeight() / 2;
        handle.setBounds(x - w, y - h, x + w, y + h);
        handle.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCropRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mResizing = Math.abs(x - mCropRect.right) < mTouchSlop && y > mCropRect.top
                    || Math.abs(y - mCropRect.bottom) < mTouchSlop && x > mCropRect.left;
            if (!mResizing && !mCropRect.contains(x, y)) {
                return false;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mResizing) {
                float w = Math.max(mTouchSlop * 2, Math.max(x - mCropRect.left, (y - mCropRect.top) * mAspect));
                w = Math.min(w, Math.min(mImageRect.right - mCropRect.left,
                        (mImageRect.bottom - mCropRect.top) * mAspect));
                mCropRect.right = mCropRect.left + w;
                mCropRect.bottom = mCropRect.top + w / mAspect;
            } else {
                float dx = Math.max(mImageRect.left - mCropRect.left,
                        Math.min(x - mLastX, mImageRect.right - mCropRect.right));
                float dy = Math.max(mImageRect.top - mCropRect.top,
                        Math.min(y - mLastY, mImageRect.bottom - mCropRect.bottom));
                mCropRect.offset(dx, dy);
            }
            invalidate();
            break;
        default:
            break;
        }
        mLastX = x;
        mLastY = y;
        return true;
    }
}
