package com.brivanix.zapya.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The progress layer of a progress bar: the bar drawable is stretched over the share of the width
 * that the level gives (ProgressBar sets 0 to 10000), so a nine-patch keeps its ends at any value.
 */
public class ProgressDrawable extends Drawable {

    private static final int MAX_LEVEL = 10000;

    private final Drawable bar;

    public ProgressDrawable(Drawable bar) {
        this.bar = bar;
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width() * getLevel() / MAX_LEVEL;
        if (width <= 0) {
            return;
        }
        // A nine-patch cannot be drawn narrower than its fixed parts.
        width = Math.max(width, Math.min(bounds.width(), bar.getMinimumWidth()));
        bar.setBounds(bounds.left, bounds.top, bounds.left + width, bounds.bottom);
        bar.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        bar.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bar.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
