/*
 * Network image view that draws a thin border over its image. Both constructors call init, which
 * sets up a reusable Rect and a one-pixel stroke Paint. onDraw lets the parent draw the image
 * first and then strokes the clip bounds on top.
 */
package com.brivanix.zapya.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.volley.toolbox.NetworkImageView;

public class AvatarImageView extends NetworkImageView
{
    private Paint paint;
    private Rect rect;

    public AvatarImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public AvatarImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    public void init() {
        this.rect = new Rect();
        (this.paint = new Paint()).setColor(-3748144);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(1.0f);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Filling the existing rect avoids allocating inside onDraw, which runs on every redraw.
        canvas.getClipBounds(this.rect);
        this.rect.inset(0, 0);
        canvas.drawRect(this.rect, this.paint);
    }
}
