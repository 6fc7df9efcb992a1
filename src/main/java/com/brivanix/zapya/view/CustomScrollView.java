/*
 * ScrollView subclass that reports its full scrollable content height and stores a scroll listener
 * set from outside. ScrollChangedListener declares no methods, and onScrollChanged only passes
 * through to ScrollView.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView
{
    private ScrollChangedListener mListener;
    private boolean reachBottom;
    private int lastScrollY;
    private int startY;

    public CustomScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public int getTotalHeight()
    {
        // ScrollView computes this range from its child's extent, so the result is the content
        // height, which can exceed the visible height.
        return computeVerticalScrollRange();
    }

    public void setOnScrollChangedListener(final ScrollChangedListener listener) {
        this.mListener = listener;
    }

    public interface ScrollChangedListener
    {
    }
}
