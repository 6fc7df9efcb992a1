package com.brivanix.zapya.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivanix.zapya.R;

/**
 * The bar under a row of tabs: the width is split into count slots and the current slot is filled
 * with currentColor over backgroundColor. moveTab slides the mark to another slot.
 */
public class PageIndicator extends View {

    private static final int DEFAULT_COUNT = 3;

    private final int mCount;
    private final Paint mBackgroundPaint = new Paint();
    private final Paint mCurrentPaint = new Paint();
    /** The left edge of the mark, in slots. */
    private float mPosition;
    private ValueAnimator mAnimator;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
        mCount = Math.max(1, a.getInt(R.styleable.PageIndicator_count, DEFAULT_COUNT));
        mBackgroundPaint.setColor(a.getColor(R.styleable.PageIndicator_backgroundColor, 0x00000000));
        mCurrentPaint.setColor(a.getColor(R.styleable.PageIndicator_currentColor, 0xffff8a00));
        a.recycle();
    }

    public void moveTab(int index) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mPosition, index);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : (int) (3 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = (float) getWidth() / mCount;
        canvas.drawRect(0, 0, getWidth(), getHeight(), mBackgroundPaint);
        canvas.drawRect(mPosition * slot, 0, (mPosition + 1) * slot, getHeight(), mCurrentPaint);
    }
}
