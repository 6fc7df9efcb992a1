package com.brivanix.zapya.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * PagerTabStrip of the resources screen: its tab underline can be switched off, its titles take a
 * text shadow and the current title a background.
 */
public class ResourcesTabStrip extends PagerTabStrip {

    private boolean drawUnderline = true;

    public ResourcesTabStrip(Context context) {
        super(context);
    }

    public ResourcesTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawUnderline(boolean drawUnderline) {
        this.drawUnderline = drawUnderline;
        invalidate();
    }

    public void setShadowLayer(int radius, int dx, int dy, int color) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setShadowLayer(radius, dx, dy, color);
        }
    }

    /**
     * The strip holds the previous, current and next titles, in that order.
     */
    public void setCurrBackground(int resId) {
        getChildAt(1).setBackgroundResource(resId);
    }

    /**
     * PagerTabStrip draws only its underlines here; the titles are child views.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (drawUnderline) {
            super.onDraw(canvas);
        }
    }
}
